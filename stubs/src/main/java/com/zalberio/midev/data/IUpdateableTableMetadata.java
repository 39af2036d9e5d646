package com.zalberio.midev.data;

public interface IUpdateableTableMetadata {
    default boolean supportsUpdate() { throw new UnsupportedOperationException(); }
}
