package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IDataSourceTable;

/**
 * These handler may be auto registered through the java.util.ServiceLoader.  The FileDataSource will
 * get all registered handlers and use them when openTable is called.  The first handler that matches the
 * tableDefinition will open and return the table.
 */
public interface IFileTableDefinitionHandler
{
    /**
     * The dataSourceDefinition should used if the file table definition is constructed from a relative or partial path instead of an
     * absolute path.  If the tableDefinition can be determined without the dataSourceDefinition, do not use it but
     * call open with null or throw an exception because the dataSourceDefinition cannot be trusted nor can be created
     * if the 'wrong' dataSourceDefinition instance is provided (a dataSourceDefinition whose equals hash code not equal
     * to the one in the FileDataProvider's dataSourceCache).
     *
     * @param dataSourceDefinition which may be required to resolve relative or partial path.
     * @param tableDefinition to open.
     * @return The open table but return null if the tableDefinition is not handled by this handler.
     */

    IDataSourceTable openTable(
            FileDataSourceDefinition dataSourceDefinition,
            IFileTableDefinition tableDefinition);
}
