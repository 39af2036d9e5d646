package com.zalberio.midev.data;

public class DataSourceTableSupport {
    public DataSourceTableSupport(IDataSource a0, ITableDefinition a1, ITableMetadata a2, org.slf4j.Logger a3) {  }
    public void add(IDataSourceTableListener a0) { throw new UnsupportedOperationException(); }
    public void remove(IDataSourceTableListener a0) { throw new UnsupportedOperationException(); }
    public void close(IDataSourceTable a0) { throw new UnsupportedOperationException(); }
    public boolean isClosed() { throw new UnsupportedOperationException(); }
    public IDataSource getDataSource() { throw new UnsupportedOperationException(); }
    public ITableDefinition getTableDefinition() { throw new UnsupportedOperationException(); }
    public ITableMetadata getTableMetadata() { throw new UnsupportedOperationException(); }
}
