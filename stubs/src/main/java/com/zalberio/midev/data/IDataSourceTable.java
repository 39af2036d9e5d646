package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.language.ISearch;
import java.util.Map;

public interface IDataSourceTable extends AutoCloseable {
    default ITableDefinition getDefinition() { throw new UnsupportedOperationException(); }
    default ITableMetadata getMetadata() { throw new UnsupportedOperationException(); }
    default IFeatureIterator iterator() { throw new UnsupportedOperationException(); }
    default ICursor search(ISearch a0) { throw new UnsupportedOperationException(); }
    default ICursor search(ISearch a0, Map<CursorProperties,Object> a1) { throw new UnsupportedOperationException(); }
    default void close() { throw new UnsupportedOperationException(); }
    default void add(IDataSourceTableListener a0) { throw new UnsupportedOperationException(); }
    default void remove(IDataSourceTableListener a0) { throw new UnsupportedOperationException(); }
}
