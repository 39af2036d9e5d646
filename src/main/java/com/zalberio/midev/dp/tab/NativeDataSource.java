/*
 * Opens, caches and creates TAB tables for one data source definition, and runs two-table geometry
 * joins. Read and write handlers are found once through ServiceLoader in a static block; openTable
 * asks each read handler in turn and wraps a writable native result with the first write handler.
 * Opened tables are cached in DataSourceSupport under a Key that wraps the table definition, and a
 * lock guards the lookup-then-add. createTable and uploadData refuse to run when any TAB-family
 * file with the same base name already sits next to the target. search handles only a geometry
 * join filter over exactly two tables and returns null otherwise.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICreatableDataSource;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceSearchable;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.DataSourceSupport;
import com.zalberio.midev.dp.DataSourceSupport.IKey;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.CompositeAttributeDefinitionFilter;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.feature.IAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.RenameAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.ReorderAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilterCapability;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.MappedCursor;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Provides an {@linkplain IDataSource} implementation that allows access to TAB datasources.
 * This class is thread safe.</p>
 * <p>This class implements {@linkplain IDataSourceSearchable} to support decomposed joins.</p>
 */
@PublicAPI
public final class NativeDataSource implements IDataSource, IDataSourceSearchable, ICreatableDataSource
{
	private static final Logger LOG = LoggerFactory.getLogger(NativeDataSource.class);

	/**
	 * Cache key for an opened table, based on its {@linkplain NativeTableDefinition}.
	 */
	private static final class Key implements IKey
	{
		/**
		 * equals and hashCode both delegate to this definition, so equal definitions map to one
		 * cached table.
		 */
		private final NativeTableDefinition m_tableDefinition;

		private Key(NativeTableDefinition table)
		{
			m_tableDefinition = table;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass())
				return false;
			Key key = (Key) o;
			if (m_tableDefinition.equals(key.m_tableDefinition) == false)
				return false;
			return true;
		}

		@Override
		public int hashCode()
		{
			return m_tableDefinition.hashCode();
		}
	}

	/**
	 * Kept in ServiceLoader order; openTable tries them in that order and the first non-null table
	 * wins.
	 */
	private static final List<ITableHandler> TABLE_HANDLERS = new ArrayList<>();
	/**
	 * Holds only handlers that report their platform as supported. When the list is empty, every
	 * table opens read-only and createTable throws; only the first entry is ever used.
	 */
	private static final List<ITABWriteHandler> TAB_WRITE_HANDLERS = new ArrayList<>(1);

	private final DataSourceSupport m_dataSourceSupport;
	/**
	 * Guards the cache lookup and add in openTable, so concurrent calls for equal definitions get
	 * one table instance.
	 */
	private final Lock m_lock;

	/**
	 * Runs once when the class loads, so both lists are filled before any instance exists.
	 */
	static
	{
		ServiceLoader<ITableHandler> loader = ServiceLoader.load(ITableHandler.class);
		ServiceLoader<ITABWriteHandler> serviceLoader = ServiceLoader.load(ITABWriteHandler.class);
		for (ITableHandler handler : loader)
			TABLE_HANDLERS.add(handler);

		for (ITABWriteHandler handler : serviceLoader)
			if(handler.isPlatformSupported())
				TAB_WRITE_HANDLERS.add(handler);
	}

	NativeDataSource(IDataSourceDefinition dataSourceDefinition)
	{
		ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
		m_dataSourceSupport = new DataSourceSupport(dataSourceDefinition, LOG);
		m_lock = new ReentrantLock();
	}

	@Override
	public IDataSourceDefinition getDefinition()
	{
		return m_dataSourceSupport.getDataSourceDefinition();
	}

	@Override
	public void close()
	{
		// A second close returns here, so the provider's data source cache is cleared only on the
		// first call.
		if (isClosed()) return;
		m_dataSourceSupport.close();
		// if closing a data source, clear out the data provider cache.
		NativeDataProvider.getInstance().clearDataSource();
	}

	@Override
	public boolean isClosed()
	{
		return m_dataSourceSupport.isClosed();
	}

	@Override
	@PrivateAPI
	public void createTable(AttributeDefinitionCollection attrDefCollections, PrimaryKeyMetadata pKMetadata, ITableDefinition tableDef)
	{
		Objects.requireNonNull(attrDefCollections, "attrDefCollections must not be null");
		// A null tableDef also fails this instanceof test and ends in IllegalArgumentException.
		if (!(tableDef instanceof NativeTableDefinition))
		{
			throw new IllegalArgumentException("Invalid table definition argument: " + tableDef);
		}
		NativeTableDefinition nativeTableDefinition = (NativeTableDefinition) tableDef;
		final File tabFile = nativeTableDefinition.getFile();
		Objects.requireNonNull(tabFile, "tabFile must not be null");
		// Any existing companion blocks creation. For example, creating roads.tab fails when
		// roads.DAT is already in that directory.
		File[] tabAndCompanionFiles = getTabAndCompanionFiles(tabFile);
		if (tabAndCompanionFiles.length > 0)
		{
			String message = Arrays.stream(tabAndCompanionFiles).map(File::getName).collect(Collectors.joining(", ")) + " already exists.";
			throw new IllegalArgumentException(message);
		}
		// Only the first supported write handler is used, even if more were loaded.
		Iterator<ITABWriteHandler> handlers = TAB_WRITE_HANDLERS.iterator();
		if (handlers.hasNext())
		{
			ITABWriteHandler handler = handlers.next();
			handler.createTable(attrDefCollections, tabFile);
		}
		else
		{
			throw new IllegalStateException("'" + tabFile.getName() + "' create table handler not found.");
		}
	}

	@Override
	@PrivateAPI
	public long uploadData(final AttributeDefinitionCollection adc, final IFeatureIterator featureIterator, final File tabFile)
	{
		Objects.requireNonNull(tabFile, "tabFile must not be null");
		// Checked before any file work, so an empty iterator never leaves files on disk.
		if (featureIterator.hasNext() == false) throw new RuntimeException("Empty table");
		File[] tabAndCompanionFiles = getTabAndCompanionFiles(tabFile);
		// This check must come before the try block. Otherwise createTable would throw on
		// pre-existing files, and the catch below would delete files this call did not create.
		if (tabAndCompanionFiles.length > 0)
		{
			String message = Arrays.stream(tabAndCompanionFiles).map(File::getName).collect(Collectors.joining(", ")) + " already exists.";
			throw new IllegalArgumentException(message);
		}
		try
		{
			// No primary key metadata is passed; createTable repeats the existence check, which
			// passes here.
			createTable(adc, null, new NativeTableDefinition(tabFile));
			Iterator<ITABWriteHandler> handlers = TAB_WRITE_HANDLERS.iterator();
			if (handlers.hasNext())
			{
				ITABWriteHandler handler = handlers.next();
				// The value returned is whatever the write handler's insert reports.
				return handler.insert(featureIterator, tabFile);
			}
			else
			{
				throw new IllegalStateException("'" + tabFile.getName() + "' insert table handler not found.");
			}
		}
		catch (Exception ex)
		{
			// Cleanup runs only when the .tab file itself exists. It removes the .tab file and its
			// companions, then rethrows the original exception.
			if (tabFile.exists())
			{
				deleteTabAndCompanionFiles(tabFile);
			}
			throw ex;
		}

	}

	private void deleteTabAndCompanionFiles(File tabFile)
	{
		File[] allFiles = getTabAndCompanionFiles(tabFile);
		for (File file : allFiles)
		{
			// Skips directories whose names happen to match, such as a folder called roads.map.
			if (!file.isDirectory())
			{
				FileUtils.deleteQuietly(file);
			}
		}
	}

	private File[] getTabAndCompanionFiles(File tabFile)
	{
		// Extensions are compared in lower case against this list.
		List<String> tabExtensions = Arrays.asList("tab", "dat", "id", "map", "ind");
		String baseName = FilenameUtils.getBaseName(tabFile.getName());
		// A bare file name lies in the working directory; a directory that does not exist yet holds
		// no files.
		File tabDir = tabFile.getAbsoluteFile().getParentFile();
		// The base name must match exactly, but the extension match ignores case. For
		// /data/Roads.tab, Roads.DAT and Roads.ind match, while roads.dat does not match (base
		// name differs in case). Roads.tab.bak does not match either, because its base name is
		// Roads.tab and its extension is bak.
		File[] files = tabDir.listFiles((File dir, String name) -> baseName.equals(FilenameUtils.getBaseName(name)) &&
				tabExtensions.contains(FilenameUtils.getExtension(name).toLowerCase()));
		// listFiles returns null when the directory is missing or cannot be read, so callers get
		// an empty array instead.
		return files == null ? new File[0] : files;
	}

	@Override
	public IDataSourceTable openTable(ITableDefinition definition)
	{
		// The closed check happens before taking the lock, so a closed source fails without
		// waiting on other threads.
		m_dataSourceSupport.assertNotClosed();
		m_lock.lock();
		try
		{
			// A definition of another type fails here with ClassCastException.
			NativeTableDefinition nativeDef = (NativeTableDefinition) definition;
			IKey key = createKey(nativeDef);
			// The lookup and the add happen under the same lock, so an equal definition never
			// opens a second table.
			IDataSourceTable table = m_dataSourceSupport.getCachedTable(key);
			if (table == null)
			{
				table = openTable(this, nativeDef);
				m_dataSourceSupport.add(key, table);
			}
			return table;
		}
		finally
		{
			m_lock.unlock();
		}
	}

	@Override
	public Iterator<IDataSourceTable> iterator()
	{
		return m_dataSourceSupport.iterator();
	}

	@Override
	@PrivateAPI
	public boolean supportsSearch(List<IDataSourceTable> tables)
	{
		// Accepts any table list; search itself declines unsupported requests by returning null.
		return true;
	}

	@Override
	@PrivateAPI
	public ICursor search(ISearch search, TableSpecificationList tableSpecifications, List<BoundParameter> parameters, Map<CursorProperties, Object> cursorProperties, List<ITable> tableList, Map<String, IDataSourceTable> tableMap)
	{
		// Only a two-table FilterSearch whose filter is a GeometryJoinFilter is handled; every
		// other shape returns null.
		if (tableSpecifications.size() != 2)
			return null;
		if (search instanceof FilterSearch == false)
			return null;
		FilterSearch filterSearch = (FilterSearch) search;
		if (filterSearch.getFilter() instanceof GeometryJoinFilter == false)
			return null;
		GeometryJoinFilter filter = (GeometryJoinFilter) filterSearch.getFilter();
		GeometryOperator geometryOperator = filter.getGeometryOperator();
		String leftAttributeName = filter.getLeftAttributeName();
		String rightAttributeName = filter.getRightAttributeName();
		// Attribute names are alias-qualified, and the text before the first dot is the alias used
		// to look up tableMap. For example, "r.Obj" gives "r".
		String leftTabAlias = leftAttributeName.substring(0, leftAttributeName.indexOf('.'));
		String rightTabAlias = rightAttributeName.substring(0, rightAttributeName.indexOf('.'));
		IDataSourceTable leftTable = tableMap.get(leftTabAlias);
		IDataSourceTable rightTable = tableMap.get(rightTabAlias);
		// Each side's metadata is narrowed to the columns the select list asks for from that
		// alias.
		IFeatureMetadata leftMetadata = getUnaliasedFeatureMetadata(filterSearch.getSelectList(), leftTable.getMetadata(), leftTabAlias);
		IFeatureMetadata rightMetadata = getUnaliasedFeatureMetadata(filterSearch.getSelectList(), rightTable.getMetadata(), rightTabAlias);
		ICursor cursor = new NativeSpatialJoinCursor(leftTable, leftMetadata, leftTabAlias, rightTable, rightMetadata, rightTabAlias, geometryOperator);
		// The join cursor's columns are then reordered and renamed to follow the select list, and
		// the result is wrapped in a MappedCursor.
		ReorderAttributeDefinitionFilterDefinition reorderAttributeDefinitionFilterDefinition = AttributeDefinitionFilterUtilities.createReorderAttributeDefinitionFilterDefinition(filterSearch.getSelectList());
		RenameAttributeDefinitionFilterDefinition renameAttributeDefinitionFilterDefinition = AttributeDefinitionFilterUtilities.createRenameAttributeDefinitionFilterDefinition(filterSearch.getSelectList());
		IAttributeDefinitionFilter attributeDefinitionFilter = new CompositeAttributeDefinitionFilter(Arrays.<IAttributeDefinitionFilterDefinition>asList(
				reorderAttributeDefinitionFilterDefinition, renameAttributeDefinitionFilterDefinition), cursor.getAttributeDefinitions());
		return new MappedCursor(cursor, attributeDefinitionFilter);
	}

	/**
	 * Walks the select list in order and, for each entry, adds the first attribute whose
	 * alias-qualified name matches ignoring case. Entries for the other alias add nothing. For
	 * example, the list "r.Name, s.ID, R.obj" with alias "r" yields Name then Obj. A repeated
	 * entry adds the attribute twice.
	 */
	private IFeatureMetadata getUnaliasedFeatureMetadata(SelectList selectList, ITableMetadata tableMetadata, String tableAlias)
	{
		List<IAttributeDefinition> searchAttributes = new ArrayList<>();
		for (QueryAttribute qa : selectList)
			for (IAttributeDefinition ad : tableMetadata.getAttributeDefinitions())
				if (qa.getAttributeName().equalsIgnoreCase(tableAlias + "." + ad.getName()))
				{
					searchAttributes.add(ad);
					break;
				}
		AttributeDefinitionCollection searchAttributeDefinitionCollection = new AttributeDefinitionCollection(searchAttributes);
		return new FeatureMetadata(searchAttributeDefinitionCollection);
	}

	@Override
	@PrivateAPI
	public FilterCapabilities modifyFilterCapabilities(FilterCapabilities filterCapabilities)
	{
		// Starts from a copy of the given capabilities and sets only the geometry join capability,
		// to the ten operators listed here.
		FilterCapabilities.Builder builder = new FilterCapabilities.Builder(filterCapabilities);
		GeometryJoinFilterCapability geometryJoinFilterCapability = GeometryJoinFilterCapability.build(
				GeometryOperator.CONTAINS, GeometryOperator.CROSSES, GeometryOperator.DISJOINT, GeometryOperator.EQUALS,
				GeometryOperator.INTERSECTS, GeometryOperator.INTERSECTS_ENVELOPE, GeometryOperator.ENVELOPES_INTERSECT, GeometryOperator.OVERLAPS, GeometryOperator.TOUCHES, GeometryOperator.WITHIN);
		builder.setGeometryJoinFilterCapability(geometryJoinFilterCapability);
		return builder.build();
	}

	private IDataSourceTable openTable(NativeDataSource dataSource, NativeTableDefinition tableDefinition)
	{
		String tableName = tableDefinition.getTableName();

		// The path is built from the definition's directory and table name plus ".tab". The
		// read-only flag comes from isReadOnly below.
		TABFile fileTAB = NativeFileReaderFactory.getTABFile(new File(tableDefinition.getDirectory(), tableName + ".tab"), isReadOnly(tableDefinition));
		Iterator<ITableHandler> handlers = TABLE_HANDLERS.iterator();
		while (handlers.hasNext())
		{
			ITableHandler handler = handlers.next();
			IDataSourceTable dataSourceTable = handler.openTable(dataSource, tableDefinition, fileTAB);
			if (dataSourceTable != null)
			{
				// Only a NativeTable from a TAB opened writable is wrapped, and the wrapper uses
				// the first write handler. Any other handler result is returned as is.
				if (!fileTAB.isReadOnly() && dataSourceTable instanceof NativeTable)
				{
					return new WritableNativeTable((NativeTable) dataSourceTable, TAB_WRITE_HANDLERS.get(0));
				}
				return dataSourceTable;
			}
		}
		// Reached when every handler returned null; the message names the TAB type.
		throw new IllegalStateException("'" + fileTAB.getTabType() + "' table handler not found.");
	}

	private static IKey createKey(NativeTableDefinition tableDefinition)
	{
		return new Key(tableDefinition);
	}

	/**
	 * A table opens read-only when its definition asks for it or when no write handler is
	 * available on this platform.
	 */
	private static boolean isReadOnly(NativeTableDefinition tableDefinition)
	{
		if (tableDefinition.isReadOnly())
		{
			return true;
		}
		if (TAB_WRITE_HANDLERS.isEmpty())
		{
			return true;
		}
		return false;
	}
}
