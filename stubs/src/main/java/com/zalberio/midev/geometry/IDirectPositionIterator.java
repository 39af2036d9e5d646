package com.zalberio.midev.geometry;

public interface IDirectPositionIterator {
    default boolean hasNext() { throw new UnsupportedOperationException(); }
    default void nextDirectPosition(DirectPosition a0) { throw new UnsupportedOperationException(); }
}
