// Stand-in for the absent framework: tells table listeners that a table was closed.
package com.zalberio.midev.data;

/**
 * Sent to a table's {@link IDataSourceTableListener}s when it closes.
 */
public class TableClosedEvent {
    private final IDataSourceTable m_table;

    public TableClosedEvent(IDataSourceTable table) {
        m_table = table;
    }

    public IDataSourceTable getTable() {
        return m_table;
    }
}
