/*
 * Immutable description of a .TAB table, built only through static factories that each fix the
 * NativeType and decide which parts are filled. Simple, seamless-raster and shapefile tables carry
 * column definitions; raster and grid tables carry a RasterInfo; view tables carry a ViewInfo; FDO
 * and GeoPackage tables carry only header data. Every factory except createSimpleTable makes the
 * table read-only. The empty table is the one case whose tab type, db type and columns are all
 * null.
 */
package com.zalberio.midev.dp.tab.tab;

import com.zalberio.midev.dp.tab.ind.IndexInfo;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Locale;

/**
 * Contains all the info that is serialized to and from a .TAB file
 */
public final class TABFile
{
	private final CharSet m_charSet;
	private final Metadata m_metadata;
	private final String m_description;
	private final DBType m_dbType;
	private final NativeType m_tabType;
	private final IAttributeDefinition[] m_columnInfo;
	private final IndexInfo m_indexInfo;
	private final ViewInfo m_viewInfo;
	private final RasterInfo m_rasterInfo;
	private final CharSet m_dataCharSet;
	private final Locale m_dataLocale;
	private final boolean m_isReadOnly;

	/**
	 * Main constructor: charSet, dataCharSet and tabType must be non-null, and every other
	 * argument may be null at this level. The factories therefore add their own checks for what
	 * each table type needs.
	 */
	private TABFile(CharSet charSet, Metadata metadata, String description, IAttributeDefinition[] columnInfo,
		IndexInfo indexInfo, DBType dbType, NativeType tabType, ViewInfo viewInfo, RasterInfo rasterInfo,
		CharSet dataCharSet, Locale dataLocale, boolean isReadOnly)
	{
		ArgumentValidator.assertNotNullReference("charSet", charSet);
		ArgumentValidator.assertNotNullReference("dataCharSet", dataCharSet);
		ArgumentValidator.assertNotNullReference("tabType", tabType);
		m_charSet = charSet;
		m_metadata = metadata;
		m_description = description;
		m_columnInfo = columnInfo;
		m_indexInfo = indexInfo;
		m_dbType = dbType;
		m_tabType = tabType;
		m_viewInfo = viewInfo;
		m_rasterInfo = rasterInfo;
		m_dataCharSet = dataCharSet;
		m_dataLocale = dataLocale;
		m_isReadOnly = isReadOnly;
	}

	/**
	 * Constructor used only by createEmptyTable. It leaves tab type, db type, columns, index, view
	 * and raster info null, so getTabType returns null here and nowhere else. Metadata must be
	 * non-null, and the table is always read-only.
	 */
	private TABFile(CharSet charSet, Metadata metadata, String description, CharSet dataCharSet, Locale dataLocale)
	{
		ArgumentValidator.assertNotNullReference("charSet", charSet);
		ArgumentValidator.assertNotNullReference("dataCharSet", dataCharSet);
		ArgumentValidator.assertNotNullReference("metadata", metadata);
		m_charSet = charSet;
		m_metadata = metadata;
		m_description = description;
		m_columnInfo = null;
		m_indexInfo = null;
		m_dbType = null;
		m_tabType = null;
		m_viewInfo = null;
		m_rasterInfo = null;
		m_dataCharSet = dataCharSet;
		m_dataLocale = dataLocale;
		m_isReadOnly = true;
	}

	/**
	 * The only factory that honours the caller's isReadOnly flag; column info and DBType are
	 * required, and index info may be null.
	 */
	public static TABFile createSimpleTable(CharSet charSet, Metadata metadata, String description,
		IAttributeDefinition[] columnInfo, IndexInfo indexInfo, DBType dbType, CharSet dataCharSet, Locale dataLocale,
		boolean isReadOnly)
	{
		ArgumentValidator.assertNotNullReference("columnInfo", columnInfo);
		ArgumentValidator.assertNotNullReference("dbType", dbType);
		return new TABFile(charSet, metadata, description, columnInfo, indexInfo, dbType, NativeType.SIMPLE, null,
			null, dataCharSet, dataLocale, isReadOnly);
	}

	public static TABFile createRasterTable(CharSet charSet, Metadata metadata, String description, RasterInfo rasterInfo)
	{
		ArgumentValidator.assertNotNullReference("rasterInfo", rasterInfo);
		// No separate data charset or locale is accepted, so the data charset is the header
		// charset and the locale is the JVM default.
		return new TABFile(charSet, metadata, description, null, null, null, rasterInfo.isGrid() ? NativeType.GRID
			: NativeType.RASTER, null, rasterInfo, charSet, Locale.getDefault(), true);
	}

	/**
	 * Unlike createSimpleTable, dbType is not checked here, so a seamless table may carry a null
	 * DBType.
	 */
	public static TABFile createSeamlessRasterTable(CharSet charSet, Metadata metadata, String description,
		IAttributeDefinition[] columnInfo, IndexInfo indexInfo, DBType dbType, CharSet dataCharSet, Locale dataLocale)
	{
		ArgumentValidator.assertNotNullReference("columnInfo", columnInfo);
		return new TABFile(charSet, metadata, description, columnInfo, indexInfo, dbType, NativeType.SEAMED, null, null,
			dataCharSet, dataLocale, true);
	}

	public static TABFile createViewTable(CharSet charSet, Metadata metadata, String description, ViewInfo viewInfo)
	{
		ArgumentValidator.assertNotNullReference("viewInfo", viewInfo);
		return new TABFile(charSet, metadata, description, null, null, null, NativeType.VIEW, viewInfo, null, charSet,
			Locale.getDefault(), true);
	}

	/**
	 * No index info is accepted, so a shapefile table always has a null IndexInfo.
	 */
	public static TABFile createShapeTable(CharSet charSet, Metadata metadata, String description,
		IAttributeDefinition[] columnInfo, DBType dbType, CharSet dataCharSet, Locale dataLocale)
	{
		ArgumentValidator.assertNotNullReference("columnInfo", columnInfo);
		ArgumentValidator.assertNotNullReference("dbType", dbType);
		return new TABFile(charSet, metadata, description, columnInfo, null, dbType, NativeType.SHAPEFILE, null, null,
			dataCharSet, dataLocale, true);
	}

	/**
	 * Metadata is checked here because the main constructor does not check it; the resulting table
	 * has no columns, view or raster data.
	 */
	public static TABFile createFdoTable(CharSet charSet, Metadata metadata, String description)
	{
		ArgumentValidator.assertNotNullReference("charSet", charSet);
		ArgumentValidator.assertNotNullReference("metadata", metadata);
		return new TABFile(charSet, metadata, description, null, null, null, NativeType.FDO, null, null, charSet,
			Locale.getDefault(), true);
	}

	/**
	 * Example: createEmptyTable(cs, md, "x") gives getTabType() == null, getDataCharSet() == cs
	 * and isReadOnly() == true.
	 */
	public static TABFile createEmptyTable(CharSet charSet, Metadata metadata, String description)
	{
		return new TABFile(charSet, metadata, description, charSet, Locale.getDefault());
	}

	public static TABFile createGeoPackageTable(CharSet charSet, Metadata metadata, String description)
	{
		ArgumentValidator.assertNotNullReference("charSet", charSet);
		ArgumentValidator.assertNotNullReference("metadata", metadata);
		return new TABFile(charSet, metadata, description, null, null, null, NativeType.GPKG, null, null, charSet,
			Locale.getDefault(), true);
	}

	public CharSet getCharSet()
	{
		return m_charSet;
	}

	public Metadata getMetadata()
	{
		return m_metadata;
	}

	public String getDescription()
	{
		return m_description;
	}

	/**
	 * Null for raster, view, FDO, GeoPackage and empty tables, and possibly for seamless tables.
	 */
	public DBType getDbType()
	{
		return m_dbType;
	}

	public NativeType getTabType()
	{
		return m_tabType;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show through to this table.
	 */
	public IAttributeDefinition[] getColumnInfo()
	{
		return m_columnInfo;
	}

	public IndexInfo getIndexInfo()
	{
		return m_indexInfo;
	}

	public ViewInfo getViewInfo()
	{
		return m_viewInfo;
	}

	public RasterInfo getRasterInfo()
	{
		return m_rasterInfo;
	}

	public CharSet getDataCharSet()
	{
		return m_dataCharSet;
	}

	/**
	 * For factories that fall back to Locale.getDefault(), the locale is captured at construction,
	 * so later changes to the default locale do not alter it.
	 */
	public Locale getDataLocale()
	{
		return m_dataLocale;
	}

	public boolean isReadOnly()
	{
		return m_isReadOnly;
	}

}
