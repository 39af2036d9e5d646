/*
 * Works out a data source table's row count, taking it from the table metadata when known and
 * otherwise counting every feature a search returns.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.feature.FeatureIteratorSupport;
import com.zalberio.midev.language.filter.FilterSearch;

public final class FileBrowserUtils
{
    private FileBrowserUtils() {
    }

    public static long getRowCount(IDataSourceTable dataSourceTable) {

        ITableMetadata tableMetadata = dataSourceTable.getMetadata();

        if (tableMetadata.isCountKnown()) {
            return tableMetadata.getCount();
        }

        // An unconfigured FilterSearch is passed so that the count covers all rows, which means
        // reading the whole table.
        FilterSearch search = new FilterSearch();
        return FeatureIteratorSupport.toStream(dataSourceTable.search(search, null)).count();
    }
}
