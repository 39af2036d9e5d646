/*
 * Opens a table from a data source, its table definition and its parsed TAB file.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.tab.TABFile;

public interface ITableHandler {

    IDataSourceTable openTable(NativeDataSource dataSource, NativeTableDefinition definition, TABFile tabFile);
}
