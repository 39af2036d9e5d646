package com.zalberio.midev.geometry.util;

import com.zalberio.midev.geometry.IGeometry;

public class LegacyGeometryUtilities {
    public static IGeometry toNonLegacyGeometry(IGeometry a0) { throw new UnsupportedOperationException(); }
}
