// Stand-in for the absent framework: a table opened while browsing, offered to the host as one it may use.
package com.zalberio.midev.data;

/**
 * An opened table that a browser offers with a node.
 */
public class PotentialDataSourceTable {
    private final IDataSourceTable m_table;

    public PotentialDataSourceTable(IDataSourceTable table) {
        m_table = table;
    }

    public IDataSourceTable getTable() {
        return m_table;
    }
}
