// Stand-in for the absent framework: the planar test whether a point lies on a line segment.
package com.zalberio.midev.geometry.operations.cartesian.intersects;

import org.locationtech.jts.algorithm.CGAlgorithmsDD;
import org.locationtech.jts.algorithm.Distance;
import org.locationtech.jts.geom.Coordinate;

/**
 * Planar point-on-segment test.
 */
public final class PointOnLine {
    private PointOnLine() {
    }

    /**
     * Tells whether the point (x, y) lies on the segment (x1, y1)-(x2, y2). With a tolerance of 0
     * the point must be exactly collinear (tested with robust arithmetic) and within the segment's
     * ends; otherwise its distance to the segment must not exceed the tolerance.
     *
     * @param x1 x of the segment start
     * @param y1 y of the segment start
     * @param x2 x of the segment end
     * @param y2 y of the segment end
     * @param x x of the point
     * @param y y of the point
     * @param tolerance the largest distance still counted as on the segment
     * @return true if the point is on the segment
     */
    public static boolean pointOnLine(double x1, double y1, double x2, double y2, double x, double y,
            double tolerance) {
        if (tolerance <= 0) {
            if (x < Math.min(x1, x2) || x > Math.max(x1, x2) || y < Math.min(y1, y2) || y > Math.max(y1, y2)) {
                return false;
            }
            return CGAlgorithmsDD.orientationIndex(x1, y1, x2, y2, x, y) == 0;
        }
        return Distance.pointToSegment(new Coordinate(x, y), new Coordinate(x1, y1), new Coordinate(x2, y2))
                <= tolerance;
    }
}
