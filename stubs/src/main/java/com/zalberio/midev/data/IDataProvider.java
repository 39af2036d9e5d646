// Stand-in for the absent framework: a kind of data (a driver) that opens data sources.
package com.zalberio.midev.data;

/**
 * Opens data sources of one kind.
 */
public interface IDataProvider {
    IDataSource openDataSource(IDataSourceDefinition dataSourceDefinition);
}
