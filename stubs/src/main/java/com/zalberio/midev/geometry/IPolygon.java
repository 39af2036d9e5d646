// Stand-in for the absent framework: a polygon with one exterior ring and any number of holes.
package com.zalberio.midev.geometry;

import java.util.Iterator;

/**
 * A polygon: an exterior ring and zero or more interior rings (holes).
 */
public interface IPolygon extends IFeatureGeometry {
    /**
     * @return the exterior ring
     */
    IRing getExteriorRing();

    /**
     * @return the interior rings, in order
     */
    Iterator<IRing> getInteriorRingIterator();
}
