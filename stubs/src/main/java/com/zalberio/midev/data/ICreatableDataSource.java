package com.zalberio.midev.data;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import java.io.File;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.PrimaryKeyMetadata;

public interface ICreatableDataSource {
    default void createTable(AttributeDefinitionCollection a0, PrimaryKeyMetadata a1, ITableDefinition a2) { throw new UnsupportedOperationException(); }
    default long uploadData(AttributeDefinitionCollection a0, IFeatureIterator a1, File a2) { throw new UnsupportedOperationException(); }
}
