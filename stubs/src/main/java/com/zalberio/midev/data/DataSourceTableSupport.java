// Stand-in for the absent framework: the state tables share: definition, metadata, data source, listeners, closed flag.
package com.zalberio.midev.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

/**
 * Holds what every table keeps and does the common part of closing: the first
 * {@link #close(IDataSourceTable)} marks the table closed and sends each listener a
 * {@link TableClosedEvent}; later calls do nothing.
 */
public class DataSourceTableSupport {
    private final IDataSource m_dataSource;
    private final ITableDefinition m_tableDefinition;
    private final ITableMetadata m_tableMetadata;
    private final Logger m_log;
    // Listeners may remove themselves while being told of the close.
    private final List<IDataSourceTableListener> m_listeners = new CopyOnWriteArrayList<>();
    private volatile boolean m_closed;

    public DataSourceTableSupport(IDataSource dataSource, ITableDefinition tableDefinition, ITableMetadata tableMetadata, Logger log) {
        m_dataSource = dataSource;
        m_tableDefinition = tableDefinition;
        m_tableMetadata = tableMetadata;
        m_log = log;
    }

    public void add(IDataSourceTableListener listener) {
        m_listeners.add(listener);
    }

    public void remove(IDataSourceTableListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * Closes the table once and tells its listeners.
     *
     * @param table the table being closed, passed in the event
     */
    public void close(IDataSourceTable table) {
        synchronized (this) {
            if (m_closed) {
                return;
            }
            m_closed = true;
        }
        m_log.debug("Closing table {}", m_tableDefinition);
        TableClosedEvent event = new TableClosedEvent(table);
        for (IDataSourceTableListener listener : m_listeners) {
            listener.tableClosed(event);
        }
        m_listeners.clear();
    }

    public boolean isClosed() {
        return m_closed;
    }

    public IDataSource getDataSource() {
        return m_dataSource;
    }

    public ITableDefinition getTableDefinition() {
        return m_tableDefinition;
    }

    public ITableMetadata getTableMetadata() {
        return m_tableMetadata;
    }
}
