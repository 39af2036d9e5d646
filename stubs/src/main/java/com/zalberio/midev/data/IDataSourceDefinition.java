package com.zalberio.midev.data;

public interface IDataSourceDefinition {
    default IDataProvider getDataProvider() { throw new UnsupportedOperationException(); }
}
