// Stand-in for the absent framework: a node of a connection browse result: path, type, and leaf flag or children.
package com.zalberio.midev.data;

import java.util.List;

/**
 * A browsed path with its type ("file", "folder", ...). A node either lists its children or,
 * when they were not listed, only says whether it is a leaf (has no children).
 */
public class SimpleConnectionBrowserNode implements IConnectionBrowserNode {
    private final String m_path;
    private final String m_type;
    private final boolean m_leaf;
    private final List<IConnectionBrowserNode> m_children;

    /**
     * A node whose children are not listed.
     *
     * @param path the path
     * @param type the type
     * @param leaf true when the node has no children
     */
    public SimpleConnectionBrowserNode(String path, String type, boolean leaf) {
        m_path = path;
        m_type = type;
        m_leaf = leaf;
        m_children = null;
    }

    /**
     * A node with its children listed.
     */
    public SimpleConnectionBrowserNode(String path, String type, List<IConnectionBrowserNode> children) {
        m_path = path;
        m_type = type;
        m_leaf = children.isEmpty();
        m_children = children;
    }

    public String getPath() {
        return m_path;
    }

    public String getType() {
        return m_type;
    }

    public boolean isLeaf() {
        return m_leaf;
    }

    /**
     * @return the children, or null when they were not listed
     */
    public List<IConnectionBrowserNode> getChildren() {
        return m_children;
    }
}
