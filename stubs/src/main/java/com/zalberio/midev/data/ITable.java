// Stand-in for the absent framework: a table taking part in a multi-table search.
package com.zalberio.midev.data;

/**
 * A table named in a multi-table search.
 */
public interface ITable {

}
