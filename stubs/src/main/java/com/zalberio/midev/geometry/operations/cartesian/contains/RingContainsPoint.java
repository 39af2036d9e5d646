// Stand-in for the absent framework: the Jordan (even-odd) ray test of one ring edge against a point.
package com.zalberio.midev.geometry.operations.cartesian.contains;

/**
 * Planar point-in-ring support: counts the ring edges that cross a ray running left from the point.
 */
public final class RingContainsPoint {
    private RingContainsPoint() {
    }

    /**
     * Tells whether the edge (x1, y1)-(x2, y2) crosses the horizontal ray that runs from (x, y)
     * towards negative x. The ends are half-open: an edge counts only when exactly one of its ends
     * lies strictly above y, so a vertex on the ray is counted once for the two edges meeting
     * there. An odd number of crossings over all edges of a ring means the point is inside it
     * (points on the boundary need a separate test).
     *
     * @param x1 x of the edge start
     * @param y1 y of the edge start
     * @param x2 x of the edge end
     * @param y2 y of the edge end
     * @param x x of the point
     * @param y y of the point
     * @return true if the edge crosses the ray strictly left of the point
     */
    public static boolean intersectLeftRay(double x1, double y1, double x2, double y2, double x, double y) {
        if ((y1 > y) == (y2 > y)) {
            return false;
        }
        // exactly one end is above y, so y1 != y2
        double crossX = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
        return crossX < x;
    }
}
