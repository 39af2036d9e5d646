// Stand-in for the absent framework: one segment of a curve or ring, walked through its control points.
package com.zalberio.midev.geometry;

/**
 * A segment of a curve or ring: a sequence of control points joined by straight edges.
 */
public interface ICurveSegment extends IGeometry {
    /**
     * @return the bounding box of this segment
     */
    Envelope getEnvelope();

    /**
     * @return a new iterator over the control points of this segment, in order
     */
    IDirectPositionIterator getControlPointIterator();
}
