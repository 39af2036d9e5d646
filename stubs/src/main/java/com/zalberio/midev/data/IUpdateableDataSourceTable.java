// Stand-in for the absent framework: a table whose rows can be updated.
package com.zalberio.midev.data;

import com.zalberio.midev.language.IUpdate;

/**
 * A table that runs update requests.
 */
public interface IUpdateableDataSourceTable {
    /**
     * @return the number of rows updated
     */
    int update(IUpdate update);
}
