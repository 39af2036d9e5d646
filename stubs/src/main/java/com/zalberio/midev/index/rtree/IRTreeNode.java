// Stand-in for the absent framework: one node of an R-tree (index children or leaf entries, with their bounds).
package com.zalberio.midev.index.rtree;

import com.zalberio.midev.geometry.Envelope;

/**
 * A node of an R-tree. The children of an inner node are {@link IRTreeNode}s; the children of a leaf
 * are the stored entries.
 */
public interface IRTreeNode {

    /** @return the bounds of everything below this node */
    Envelope getBounds();

    void setBounds(Envelope bounds);

    /** @return the depth of this node, 0 for the root */
    int getLevel();

    void setLevel(int level);

    boolean isRoot();

    /** @return true when the children are entries rather than nodes */
    boolean isLeaf();

    /** @return the number of children */
    int size();

    /** @return the child node or entry at the index */
    Object getChild(int index);

    void addChild(Object child);

    void removeChild(int index);

    IRTreeNode getParent();

    void setParent(IRTreeNode parent);

    void clear();
}
