package com.zalberio.midev.data;

import com.zalberio.midev.raster.core.IRasterMetadata;

public interface IRasterTableMetadata {
    default IRasterMetadata getRasterMetadata() { throw new UnsupportedOperationException(); }
}
