// Stand-in for the absent framework: says which table to open and which provider opens it.
package com.zalberio.midev.data;

/**
 * The description of a table.
 */
public interface ITableDefinition {
    IDataProvider getDataProvider();
}
