package com.zalberio.midev.data;

import java.util.Iterator;

public interface IDataSource {
    default IDataSourceDefinition getDefinition() { throw new UnsupportedOperationException(); }
    default void close() { throw new UnsupportedOperationException(); }
    default boolean isClosed() { throw new UnsupportedOperationException(); }
    default IDataSourceTable openTable(ITableDefinition a0) { throw new UnsupportedOperationException(); }
    default Iterator<IDataSourceTable> iterator() { throw new UnsupportedOperationException(); }
}
