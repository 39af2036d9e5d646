package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.SpatialInfo;

public class Curve implements ICurve {
    public Curve(SpatialInfo a0, LineString a1) {  }
    public Curve getCopy() { throw new UnsupportedOperationException(); }
    public Curve getCopy(CoordSys a0) { throw new UnsupportedOperationException(); }
    public java.util.Iterator<com.zalberio.midev.geometry.ICurveSegment> iterator() { throw new UnsupportedOperationException(); }
}
