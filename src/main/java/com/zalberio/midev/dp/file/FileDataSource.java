/*
 * Data source for a file connection that delegates iteration, definition access and closing to a
 * DataSourceSupport built from its definition. Tables are opened by asking each
 * IFileTableDefinitionHandler from FileDataSourceRegistry in turn. The first non-null table wins,
 * and if no handler answers, an UnsupportedOperationException is thrown.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.DataSourceSupport;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileDataSource implements IDataSource
{
    private static final Logger LOG = LoggerFactory.getLogger(FileDataSource.class);

    private final DataSourceSupport m_dataSourceSupport;

    public FileDataSource(FileDataSourceDefinition dataSourceDefinition) {
        // The support object holds the definition and the closed state that FileDataProvider
        // checks through isClosed to decide whether to replace this source.
        m_dataSourceSupport = new DataSourceSupport(dataSourceDefinition, LOG);
    }

    @Override
    public Iterator<IDataSourceTable> iterator() {
        return m_dataSourceSupport.iterator();
    }

    @Override
    public IDataSourceDefinition getDefinition() {
        return m_dataSourceSupport.getDataSourceDefinition();
    }

    @Override
    public void close() {
        m_dataSourceSupport.close();
    }

    @Override
    public boolean isClosed() {
        return m_dataSourceSupport.isClosed();
    }

    @Override
    public IDataSourceTable openTable(ITableDefinition tableDefinition) {

        // Call each registered IFileTableDefinitionHandler, which can open
        // a certain type of table definition.

        Iterator<IFileTableDefinitionHandler> iterator = FileDataSourceRegistry.getHandlers();

        while (iterator.hasNext()) {
            IFileTableDefinitionHandler handler = iterator.next();
            // Both casts assume file types, so a table definition that is not an
            // IFileTableDefinition throws ClassCastException before the first handler sees it. A
            // handler that returns null passes the request on.
            IDataSourceTable table = handler.openTable((FileDataSourceDefinition) getDefinition(), (IFileTableDefinition) tableDefinition);
            if (table != null) {
                return table;
            }
        }

        // There is no handler for the file table definition type so blow up.

        throw new UnsupportedOperationException("Unknown tableDefinition: " + tableDefinition);
    }
}
