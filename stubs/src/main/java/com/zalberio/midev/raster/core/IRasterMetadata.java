package com.zalberio.midev.raster.core;

public interface IRasterMetadata {

}
