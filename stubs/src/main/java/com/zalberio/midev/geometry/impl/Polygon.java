package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.IPolygon;
import java.util.List;
import com.zalberio.midev.geometry.SpatialInfo;

public class Polygon implements IPolygon {
    public Polygon(SpatialInfo a0, Ring a1) {  }
    public Polygon(SpatialInfo a0, Ring a1, List<Ring> a2) {  }
    public Polygon getCopy(CoordSys a0) { throw new UnsupportedOperationException(); }
}
