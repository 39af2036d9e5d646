// Stand-in for the absent framework: the raster-specific metadata of a raster table (opaque to this project).
package com.zalberio.midev.raster.core;

/**
 * Raster-specific metadata of a table. This project only hands it on: a seamless table of rasters
 * reports the metadata of its schema child. The raster table handler supplies the implementation.
 */
public interface IRasterMetadata {
}
