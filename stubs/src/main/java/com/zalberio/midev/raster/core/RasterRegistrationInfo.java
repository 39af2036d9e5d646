package com.zalberio.midev.raster.core;

public class RasterRegistrationInfo {

}
