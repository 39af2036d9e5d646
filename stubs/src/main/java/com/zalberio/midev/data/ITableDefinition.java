package com.zalberio.midev.data;

public interface ITableDefinition {
    default IDataProvider getDataProvider() { throw new UnsupportedOperationException(); }
}
