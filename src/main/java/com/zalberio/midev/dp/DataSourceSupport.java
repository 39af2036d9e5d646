package com.zalberio.midev.dp;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.TableClosedEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Shared state of a data source: its definition, its closed flag and the tables it has opened,
 * cached by key. A cached table that gets closed leaves the cache. This class is thread safe.
 */
public final class DataSourceSupport
{
    /**
     * Key of a cached table. Implementations must define {@link Object#equals(Object)} and
     * {@link Object#hashCode()} so that keys for the same table are equal.
     */
    public interface IKey
    {
    }

    private final IDataSourceDefinition m_definition;
    private final Logger m_log;
    /**
     * Guarded by this object's lock, like m_isClosed. Insertion order is kept, so close() closes
     * tables in the order they were added.
     */
    private final Map<IKey, IDataSourceTable> m_tables = new LinkedHashMap<>();
    private boolean m_isClosed;

    /**
     * @param definition the definition of the data source.
     * @param log the data source's logger.
     */
    public DataSourceSupport(IDataSourceDefinition definition, Logger log)
    {
        m_definition = definition;
        m_log = log;
    }

    public IDataSourceDefinition getDataSourceDefinition()
    {
        return m_definition;
    }

    /**
     * @return the cached table for the key, or null if there is none. A cached table that reports
     * itself modified leaves the cache (unclosed, as clients may still hold it) so that a fresh one is opened.
     */
    public synchronized IDataSourceTable getCachedTable(IKey key)
    {
        IDataSourceTable table = m_tables.get(key);
        if (table instanceof ICacheable && ((ICacheable) table).isModified())
        {
            m_tables.remove(key);
            return null;
        }
        return table;
    }

    /**
     * Caches a table under a key. The entry is dropped when the table is closed.
     */
    public void add(final IKey key, final IDataSourceTable table)
    {
        // The map is updated under the lock, and the listener is registered after the lock is
        // released.
        synchronized (this)
        {
            m_tables.put(key, table);
        }
        table.add(new IDataSourceTableListener()
        {
            @Override
            public void tableClosed(TableClosedEvent event)
            {
                synchronized (DataSourceSupport.this)
                {
                    // Only an entry that still points at this table is removed. If the key was
                    // re-added with another table, that entry stays.
                    if (m_tables.get(key) == table)
                    {
                        m_tables.remove(key);
                    }
                }
            }
        });
    }

    /**
     * @return an iterator over a snapshot of the cached tables.
     */
    public synchronized Iterator<IDataSourceTable> iterator()
    {
        return new ArrayList<>(m_tables.values()).iterator();
    }

    /**
     * Closes every cached table and marks the data source closed. Closing again does nothing.
     */
    public void close()
    {
        List<IDataSourceTable> tables;
        synchronized (this)
        {
            if (m_isClosed)
            {
                return;
            }
            m_isClosed = true;
            // The tables are copied and the cache cleared under the lock, then closed outside it.
            // The tableClosed listeners take the same lock and find nothing left to remove.
            tables = new ArrayList<>(m_tables.values());
            m_tables.clear();
        }
        for (IDataSourceTable table : tables)
        {
            // A table that fails to close is logged, and the remaining tables are still closed.
            try
            {
                table.close();
            }
            catch (RuntimeException e)
            {
                m_log.warn("Failed to close table " + table.getDefinition(), e);
            }
        }
        m_log.debug("Closed data source {}", m_definition);
    }

    public synchronized boolean isClosed()
    {
        return m_isClosed;
    }

    /**
     * @throws IllegalStateException if the data source is closed.
     */
    public void assertNotClosed()
    {
        if (isClosed())
        {
            throw new IllegalStateException("The data source is closed.");
        }
    }
}
