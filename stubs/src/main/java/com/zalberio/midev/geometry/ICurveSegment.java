package com.zalberio.midev.geometry;

public interface ICurveSegment extends IGeometry {
    default Envelope getEnvelope() { throw new UnsupportedOperationException(); }
    default IDirectPositionIterator getControlPointIterator() { throw new UnsupportedOperationException(); }
}
