package com.zalberio.midev.dp.tab.tab;

/**
 * Defines the values allowed for the <code>NATIVE</code> type specified in 
 * a .TAB file
 *
 */
public enum NativeType
{
    /**
     * SIMPLE, VIEW, SEAMED, RASTER, GRID, SHAPEFILE, FDO and GPKG are each set by one TABFile
     * factory method.
     */
    SIMPLE, VIEW, SEAMED, RASTER, GRID, SHAPEFILE, ODBC, FDO, LINKED, LINKEDX, GPKG
}
