/*
 * Immutable holder for a raster table's file name, coordinate system, registration, style and grid
 * flag. TABFile.createRasterTable stores the whole instance and reads isGrid to choose between the
 * GRID and RASTER table types.
 */
package com.zalberio.midev.dp.tab.tab;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A collection of raster information that describes a TAB file. The grid flag
 * distinguishes grid tables from other raster tables.
 */
public final class RasterInfo
{
	private final String m_rasterFileName;
	private final CoordSys m_rasterCoordSys;
	private final RasterRegistrationInfo m_rasterRegistrationInfo;
	private final IRasterStyle m_rasterStyle;
	private final boolean m_isGrid;

	public RasterInfo(String rasterFile, CoordSys rasterCoordSys, RasterRegistrationInfo rasterRegistrationInfo,
		IRasterStyle rasterStyle, boolean isGrid)
	{
		// Only the file name and coordinate system are required; registration info and style may
		// be null, so callers of their getters must handle null.
		ArgumentValidator.assertNotNullReference("rasterFile", rasterFile);
		ArgumentValidator.assertNotNullReference("rasterCoordSys", rasterCoordSys);
		m_rasterFileName = rasterFile;
		m_rasterCoordSys = rasterCoordSys;
		m_rasterRegistrationInfo = rasterRegistrationInfo;
		m_rasterStyle = rasterStyle;
		m_isGrid = isGrid;
	}

	public String getRasterFileName()
	{
		return m_rasterFileName;
	}

	public CoordSys getRasterCoordSys()
	{
		return m_rasterCoordSys;
	}

	public RasterRegistrationInfo getRasterRegistrationInfo()
	{
		return m_rasterRegistrationInfo;
	}

	public IRasterStyle getRasterStyle()
	{
		return m_rasterStyle;
	}

	/**
	 * True makes TABFile.createRasterTable tag the table as GRID; false makes it RASTER.
	 */
	public boolean isGrid()
	{
		return m_isGrid;
	}

}
