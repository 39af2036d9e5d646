// Stand-in for the absent framework: a browse node for a table, with details and the table itself.
package com.zalberio.midev.data;

import java.util.Map;

/**
 * A browse node that stands for a table.
 */
public interface IConnectionBrowserNodeWithDataSource extends IConnectionBrowserNode {
    /**
     * Puts the node's details (name to value) into the container.
     */
    void collectDetails(Map<String,Object> container);

    /**
     * @return the opened table, or null when it was not opened
     */
    PotentialDataSourceTable getPotentialDataSourceTable();
}
