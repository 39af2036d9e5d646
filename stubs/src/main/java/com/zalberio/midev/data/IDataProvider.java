package com.zalberio.midev.data;

public interface IDataProvider {
    default IDataSource openDataSource(IDataSourceDefinition a0) { throw new UnsupportedOperationException(); }
}
