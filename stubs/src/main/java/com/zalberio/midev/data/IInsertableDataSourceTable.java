// Stand-in for the absent framework: a table into which rows can be inserted.
package com.zalberio.midev.data;

import com.zalberio.midev.language.IInsert;

/**
 * A table that runs insert requests.
 */
public interface IInsertableDataSourceTable {
    InsertResponse insert(IInsert insert);
}
