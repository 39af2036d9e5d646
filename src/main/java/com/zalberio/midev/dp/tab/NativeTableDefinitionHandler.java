/*
 * Opens a table only when the definition's file name ends in .tab, ignoring case; for any other
 * file it returns null.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.file.IFileTableDefinition;
import com.zalberio.midev.dp.file.IFileTableDefinitionHandler;

/**
 * Used to open NativeTables from a FileDataSource.
 */
public final class NativeTableDefinitionHandler implements IFileTableDefinitionHandler
{
    private static final String TAB_FILE_EXTENSION = ".tab";

    @Override
    public IDataSourceTable openTable(FileDataSourceDefinition dataSourceDefinition,
            IFileTableDefinition tableDefinition)
    {
        if(tableDefinition.getFile().getName().toLowerCase().endsWith(TAB_FILE_EXTENSION))
        {
            // A NativeDataSource is opened from the data source definition on every call, and that
            // data source then opens the table.
            NativeDataSource dataSource =
                NativeDataProvider.getInstance().openDataSource(dataSourceDefinition);
            return dataSource.openTable(tableDefinition);
        }
        else
        {
            return null;
        }
    }
}
