package com.zalberio.midev.data;

public interface IConnection {
    default IDataSourceDefinition getDataSourceDefinition() { throw new UnsupportedOperationException(); }
}
