// Stand-in for the absent framework: access to the nodes of an R-tree and its node management.
package com.zalberio.midev.index.rtree;

/**
 * Gives access to an R-tree: its root node, and the operations a tree that can change needs.
 * Read-only trees may refuse the mutators.
 */
public interface IRTreeHelper {

    IRTreeNode getRootNode();

    void setAsRootNode(IRTreeNode node);

    IRTreeNode createNode();

    void deleteNode(IRTreeNode node);

    int getMinNodeCapacity();

    int getMaxNodeCapacity();

    void clear();
}
