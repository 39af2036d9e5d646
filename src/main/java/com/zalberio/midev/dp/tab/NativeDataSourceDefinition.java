package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.util.PublicAPI;

/**
 * Contains the connection details for a TAB data file. The connection information is specified as a path to a TAB file.
 */
@PublicAPI
public final class NativeDataSourceDefinition extends FileDataSourceDefinition
{
	/**
	 * No-argument constructor; connection details are left for the base class to supply.
	 */
	public NativeDataSourceDefinition() { }

	/**
	 * Creates an instance with the given file connection definition.
	 *
	 * @param connectionDefinition A non-null connection definition.
	 */
	public NativeDataSourceDefinition(FileConnectionDefinition connectionDefinition)
	{
		super(connectionDefinition);
	}

	/**
	 * Returns the proper {@linkplain IDataProvider} for this data source.
	 *
	 * @see NativeDataProvider
	 *
	 * @return A non-null data provider.
	 */
	@Override
	public IDataProvider getDataProvider()
	{
		// Every definition of this type resolves to the same shared provider instance.
		return NativeDataProvider.getInstance();
	}
}
