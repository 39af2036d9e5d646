// Stand-in for the absent framework: is told when a table closes.
package com.zalberio.midev.data;

/**
 * Listens to a table.
 */
public interface IDataSourceTableListener {
    void tableClosed(TableClosedEvent event);
}
