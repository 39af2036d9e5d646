package com.zalberio.midev.raster.core;

public class RasterUtilities {
    public static boolean isUnsupportedOnServer(String a0) { throw new UnsupportedOperationException(); }
}
