package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

public interface IGeometry {
    default GeometryType getType() { throw new UnsupportedOperationException(); }
    default CoordSys getCoordSys() { throw new UnsupportedOperationException(); }
}
