package com.zalberio.midev.geometry;

public interface IDirectPositionList {
    default void add(DirectPosition a0) { throw new UnsupportedOperationException(); }
    default int size() { throw new UnsupportedOperationException(); }
}
