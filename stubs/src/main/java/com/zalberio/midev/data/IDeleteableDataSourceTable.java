// Stand-in for the absent framework: a table whose rows can be deleted.
package com.zalberio.midev.data;

import com.zalberio.midev.language.IDelete;

/**
 * A table that runs delete requests.
 */
public interface IDeleteableDataSourceTable {
    /**
     * @return the number of rows deleted
     */
    int delete(IDelete delete);
}
