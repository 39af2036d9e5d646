// Stand-in for the absent framework: a data source that can create tables and load features into them.
package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.io.File;

/**
 * A data source in which new tables can be made.
 */
public interface ICreatableDataSource {
    /**
     * Creates an empty table with the given columns.
     */
    void createTable(AttributeDefinitionCollection attributeDefinitions, PrimaryKeyMetadata primaryKeyMetadata, ITableDefinition tableDefinition);

    /**
     * Writes the features into the given table file.
     *
     * @return the number of features written
     */
    long uploadData(AttributeDefinitionCollection attributeDefinitions, IFeatureIterator features, File file);
}
