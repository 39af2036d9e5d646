// Stand-in for the absent framework: says where a data source is and which provider opens it.
package com.zalberio.midev.data;

/**
 * The description of a data source.
 */
public interface IDataSourceDefinition {
    IDataProvider getDataProvider();
}
