package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

public class SpatialInfo {
    public SpatialInfo(CoordSys a0) {  }
    public SpatialInfo(CoordSys a0, LinearUnit a1, Length a2) {  }
    public static SpatialInfo create(CoordSys a0) { throw new UnsupportedOperationException(); }
    public CoordSys getCoordSys() { throw new UnsupportedOperationException(); }
    public LinearUnit getZUnit() { throw new UnsupportedOperationException(); }
    public Length getToleranceLength() { throw new UnsupportedOperationException(); }
}
