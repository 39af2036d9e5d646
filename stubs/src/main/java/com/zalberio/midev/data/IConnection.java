// Stand-in for the absent framework: a host's connection, which names the data source it reaches.
package com.zalberio.midev.data;

/**
 * A connection to a data source.
 */
public interface IConnection {
    IDataSourceDefinition getDataSourceDefinition();
}
