package com.zalberio.midev.geometry;

import java.util.Iterator;

public interface IPolygon extends IFeatureGeometry {
    default IRing getExteriorRing() { throw new UnsupportedOperationException(); }
    default Iterator<IRing> getInteriorRingIterator() { throw new UnsupportedOperationException(); }
}
