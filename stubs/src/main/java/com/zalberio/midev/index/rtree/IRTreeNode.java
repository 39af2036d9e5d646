package com.zalberio.midev.index.rtree;

import com.zalberio.midev.geometry.Envelope;

public interface IRTreeNode {
    default Envelope getBounds() { throw new UnsupportedOperationException(); }
    default void setBounds(Envelope a0) { throw new UnsupportedOperationException(); }
    default int getLevel() { throw new UnsupportedOperationException(); }
    default void setLevel(int a0) { throw new UnsupportedOperationException(); }
    default boolean isRoot() { throw new UnsupportedOperationException(); }
    default boolean isLeaf() { throw new UnsupportedOperationException(); }
    default int size() { throw new UnsupportedOperationException(); }
    default Object getChild(int a0) { throw new UnsupportedOperationException(); }
    default void addChild(Object a0) { throw new UnsupportedOperationException(); }
    default void removeChild(int a0) { throw new UnsupportedOperationException(); }
    default IRTreeNode getParent() { throw new UnsupportedOperationException(); }
    default void setParent(IRTreeNode a0) { throw new UnsupportedOperationException(); }
    default void clear() { throw new UnsupportedOperationException(); }
}
