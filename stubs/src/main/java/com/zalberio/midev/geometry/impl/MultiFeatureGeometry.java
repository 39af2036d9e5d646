package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import java.util.List;
import com.zalberio.midev.geometry.SpatialInfo;

public class MultiFeatureGeometry implements IMultiFeatureGeometry {
    public MultiFeatureGeometry(SpatialInfo a0, List<Point> a1, List<MultiPoint> a2, List<MultiCurve> a3, List<MultiPolygon> a4) {  }
    public java.util.Iterator<com.zalberio.midev.geometry.IFeatureGeometry> iterator() { throw new UnsupportedOperationException(); }
}
