package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

public interface IMultiPolygon extends IFeatureGeometry, Iterable<IPolygon> {
    default IMultiPolygon getCopy() { throw new UnsupportedOperationException(); }
    default IMultiPolygon getCopy(CoordSys a0) { throw new UnsupportedOperationException(); }
    default int getPolygonCount() { throw new UnsupportedOperationException(); }
}
