/*
 * Data provider that also builds a data source definition from a file connection definition.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.util.PublicAPI;

@PublicAPI
public interface IFileDataProvider extends IDataProvider
{
    FileDataSourceDefinition createDataSourceDefinition(FileConnectionDefinition connectionDefinition);
}
