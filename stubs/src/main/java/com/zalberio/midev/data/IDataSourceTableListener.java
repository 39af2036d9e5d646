package com.zalberio.midev.data;

public interface IDataSourceTableListener {
    default void tableClosed(TableClosedEvent a0) { throw new UnsupportedOperationException(); }
}
