// Stand-in for the absent framework: the display style of a raster table.
package com.zalberio.midev.style;

/**
 * Display style of a raster table (as held by a raster table's header information).
 */
public interface IRasterStyle {
}
