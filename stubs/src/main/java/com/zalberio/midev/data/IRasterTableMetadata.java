// Stand-in for the absent framework: table metadata of a raster table.
package com.zalberio.midev.data;

import com.zalberio.midev.raster.core.IRasterMetadata;

/**
 * Metadata of a table that holds a raster.
 */
public interface IRasterTableMetadata {
    IRasterMetadata getRasterMetadata();
}
