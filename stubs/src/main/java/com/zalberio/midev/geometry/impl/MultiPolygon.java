package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IMultiPolygon;
import java.util.List;
import com.zalberio.midev.geometry.SpatialInfo;

public class MultiPolygon implements IMultiPolygon {
    public MultiPolygon(SpatialInfo a0, List<Polygon> a1) {  }
    public MultiPolygon(SpatialInfo a0, List<Polygon> a1, DirectPosition a2) {  }
    public java.util.Iterator<com.zalberio.midev.geometry.IPolygon> iterator() { throw new UnsupportedOperationException(); }
}
