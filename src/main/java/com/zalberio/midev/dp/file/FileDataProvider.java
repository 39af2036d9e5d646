/*
 * Singleton provider that hands out one FileDataSource per data source definition and reuses it
 * until it is closed. A null definition means the shared default definition. Definitions are keyed
 * by equals and hashCode, so equal definitions share one source.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceDefinition;

import java.util.HashMap;
import java.util.Map;

public final class FileDataProvider implements IFileDataProvider
{
    private static final FileDataSourceDefinition DATA_SOURCE_DEFINITION = new FileDataSourceDefinition();
    private static final Map<IDataSourceDefinition, FileDataSource> DATA_SOURCE_CACHE = new HashMap<>(3);
    private static final FileDataProvider INSTANCE = new FileDataProvider();

    private FileDataProvider() {
    }

    @Override
    public IDataSource openDataSource(IDataSourceDefinition dataSourceDefinition) {

        FileDataSource dataSource;

        if (dataSourceDefinition == null) {
            dataSourceDefinition = DATA_SOURCE_DEFINITION;
        }

        // The lookup and any replacement happen under one lock, so concurrent callers with equal
        // definitions get the same open instance.
        synchronized (DATA_SOURCE_CACHE) {
            dataSource = DATA_SOURCE_CACHE.get(dataSourceDefinition);

            // A closed data source is replaced by a new one.
            if (dataSource == null || dataSource.isClosed()) {
                // A definition of any type other than FileDataSourceDefinition fails here with
                // ClassCastException.
                dataSource = new FileDataSource((FileDataSourceDefinition) dataSourceDefinition);
                DATA_SOURCE_CACHE.put(dataSourceDefinition, dataSource);
            }
        }

        return dataSource;
    }

    @Override
    public FileDataSourceDefinition createDataSourceDefinition(FileConnectionDefinition connectionDefinition) {
        return new FileDataSourceDefinition(connectionDefinition);
    }

    public static FileDataProvider getInstance() {
        return INSTANCE;
    }
}
