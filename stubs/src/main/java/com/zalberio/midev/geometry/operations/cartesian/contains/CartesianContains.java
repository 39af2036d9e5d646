// Stand-in for the absent framework: planar point-in-multi-polygon test.
package com.zalberio.midev.geometry.operations.cartesian.contains;

import java.util.Iterator;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.operations.cartesian.intersects.PointOnLine;

/**
 * Planar containment of a position in a multi-polygon.
 */
public final class CartesianContains {
    private CartesianContains() {
    }

    /**
     * A position is contained when it lies inside any polygon: the left ray from it crosses the
     * polygon's rings (exterior and holes together) an odd number of times. A position on any ring
     * counts as contained.
     *
     * @param multiPolygon the multi-polygon
     * @param position the position, in the multi-polygon's coordinate system
     * @return true if the position is inside or on the boundary
     */
    public static boolean contains(IMultiPolygon multiPolygon, DirectPosition position) {
        double x = position.getX();
        double y = position.getY();
        for (IPolygon polygon : multiPolygon) {
            if (polygonContains(polygon, x, y)) {
                return true;
            }
        }
        return false;
    }

    private static boolean polygonContains(IPolygon polygon, double x, double y) {
        Envelope envelope = polygon.getEnvelope();
        if (x < envelope.getLLX() || x > envelope.getURX() || y < envelope.getLLY() || y > envelope.getURY()) {
            return false;
        }
        int[] crossings = new int[1];
        if (walkRing(polygon.getExteriorRing(), x, y, crossings)) {
            return true;
        }
        Iterator<IRing> holes = polygon.getInteriorRingIterator();
        while (holes.hasNext()) {
            if (walkRing(holes.next(), x, y, crossings)) {
                return true;
            }
        }
        return (crossings[0] & 1) == 1;
    }

    /**
     * Adds the ring's left-ray crossings to crossings[0].
     *
     * @return true if the position lies on the ring
     */
    private static boolean walkRing(IRing ring, double x, double y, int[] crossings) {
        DirectPosition from = new DirectPosition();
        DirectPosition to = new DirectPosition();
        for (ICurveSegment segment : ring) {
            IDirectPositionIterator points = segment.getControlPointIterator();
            if (!points.hasNext()) {
                continue;
            }
            points.nextDirectPosition(from);
            while (points.hasNext()) {
                points.nextDirectPosition(to);
                double x1 = from.getX();
                double y1 = from.getY();
                double x2 = to.getX();
                double y2 = to.getY();
                if (PointOnLine.pointOnLine(x1, y1, x2, y2, x, y, 0.0)) {
                    return true;
                }
                if (RingContainsPoint.intersectLeftRay(x1, y1, x2, y2, x, y)) {
                    crossings[0]++;
                }
                from.set(to);
            }
        }
        return false;
    }
}
