// Stand-in for the absent framework: an open data source that opens tables.
package com.zalberio.midev.data;

import java.util.Iterator;

/**
 * An open data source (for files, a folder) whose tables can be opened.
 */
public interface IDataSource {
    IDataSourceDefinition getDefinition();

    void close();

    boolean isClosed();

    IDataSourceTable openTable(ITableDefinition tableDefinition);

    /**
     * @return the tables of this data source
     */
    Iterator<IDataSourceTable> iterator();
}
