package com.zalberio.midev.index.rtree;

public interface IRTreeHelper {
    default IRTreeNode getRootNode() { throw new UnsupportedOperationException(); }
    default void setAsRootNode(IRTreeNode a0) { throw new UnsupportedOperationException(); }
    default IRTreeNode createNode() { throw new UnsupportedOperationException(); }
    default void deleteNode(IRTreeNode a0) { throw new UnsupportedOperationException(); }
    default int getMinNodeCapacity() { throw new UnsupportedOperationException(); }
    default int getMaxNodeCapacity() { throw new UnsupportedOperationException(); }
    default void clear() { throw new UnsupportedOperationException(); }
}
