package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

public class GeometryUtilities {
    public static IFeatureGeometry convertIfNecessary(IFeatureGeometry a0, CoordSys a1) { throw new UnsupportedOperationException(); }
}
