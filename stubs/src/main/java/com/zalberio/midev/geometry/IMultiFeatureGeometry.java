package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import java.util.Iterator;

public interface IMultiFeatureGeometry extends IFeatureGeometry, Iterable<IFeatureGeometry> {
    default IMultiFeatureGeometry getCopy() { throw new UnsupportedOperationException(); }
    default IMultiFeatureGeometry getCopy(CoordSys a0) { throw new UnsupportedOperationException(); }
    default int getFeatureGeometryCount() { throw new UnsupportedOperationException(); }
    default IMultiPoint getAllPoints() { throw new UnsupportedOperationException(); }
    default IMultiCurve getAllCurves() { throw new UnsupportedOperationException(); }
    default IMultiPolygon getAllPolygons() { throw new UnsupportedOperationException(); }
    default int getCount(GeometryType a0) { throw new UnsupportedOperationException(); }
    default Iterator<IPoint> getPointIterator() { throw new UnsupportedOperationException(); }
    default Iterator<IMultiPoint> getMultiPointIterator() { throw new UnsupportedOperationException(); }
    default Iterator<IMultiCurve> getMultiCurveIterator() { throw new UnsupportedOperationException(); }
    default Iterator<IMultiPolygon> getMultiPolygonIterator() { throw new UnsupportedOperationException(); }
}
