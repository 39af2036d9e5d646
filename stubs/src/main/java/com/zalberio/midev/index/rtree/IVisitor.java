package com.zalberio.midev.index.rtree;

public interface IVisitor<T> {
    default void visit(T a0) { throw new UnsupportedOperationException(); }
}
