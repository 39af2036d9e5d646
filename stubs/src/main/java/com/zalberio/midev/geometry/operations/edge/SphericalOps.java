// Stand-in for the absent framework: unit-sphere vector maths for edge distance searches.
package com.zalberio.midev.geometry.operations.edge;

import com.zalberio.midev.geometry.DirectPosition;

/**
 * Long/lat (degrees) to and from unit-sphere XYZ, and the distance from a point to a great-circle
 * arc. The distance returned is the angle in radians between the point and the nearest point of
 * the arc (the great-circle distance on the unit sphere), which is monotone in the true distance.
 */
public class SphericalOps {
    /** Below this length a cross product is taken as zero (coincident or opposite points). */
    private static final double EPSILON = 1e-15;

    private SphericalOps() {
    }

    /** Turns (x = longitude, y = latitude) in degrees into a unit vector (x, y, z), in place. */
    public static void transformTo3DFromLL(DirectPosition position) {
        final double lon = Math.toRadians(position.getX());
        final double lat = Math.toRadians(position.getY());
        final double cosLat = Math.cos(lat);
        position.setXYZ(cosLat * Math.cos(lon), cosLat * Math.sin(lon), Math.sin(lat));
    }

    /** Turns a vector (x, y, z) into (longitude, latitude) in degrees with z = 0, in place. */
    public static void transformToLLFrom3D(DirectPosition position) {
        final double x = position.getX();
        final double y = position.getY();
        final double z = position.getZ();
        final double lon = Math.toDegrees(Math.atan2(y, x));
        final double lat = Math.toDegrees(Math.atan2(z, Math.hypot(x, y)));
        position.setXYZ(lon, lat, 0);
    }

    /**
     * Distance from P to the arc from A to B (the shorter great-circle arc).
     *
     * @param ax    A.x (unit vector)
     * @param ay    A.y
     * @param az    A.z
     * @param bx    B.x (unit vector)
     * @param by    B.y
     * @param bz    B.z
     * @param cx    (A x B).x
     * @param cy    (A x B).y
     * @param cz    (A x B).z
     * @param px    P.x (unit vector)
     * @param py    P.y
     * @param pz    P.z
     * @param nearest receives the nearest point of the arc as a unit vector; may be null
     * @return the angle in radians between P and the nearest point of the arc
     */
    public static double distance(double ax, double ay, double az, double bx, double by, double bz,
            double cx, double cy, double cz, double px, double py, double pz, DirectPosition nearest) {
        final double normLength = Math.sqrt(cx * cx + cy * cy + cz * cz);
        if (normLength > EPSILON) {
            final double nx = cx / normLength;
            final double ny = cy / normLength;
            final double nz = cz / normLength;
            // P projected onto the plane of the great circle
            final double pn = px * nx + py * ny + pz * nz;
            double qx = px - pn * nx;
            double qy = py - pn * ny;
            double qz = pz - pn * nz;
            final double qLength = Math.sqrt(qx * qx + qy * qy + qz * qz);
            if (qLength > EPSILON) {
                qx /= qLength;
                qy /= qLength;
                qz /= qLength;
                // Q lies on the arc when A->Q and Q->B both turn the same way as A->B
                if (tripleWithNormal(ax, ay, az, qx, qy, qz, cx, cy, cz) >= 0
                        && tripleWithNormal(qx, qy, qz, bx, by, bz, cx, cy, cz) >= 0) {
                    if (nearest != null) {
                        nearest.setXYZ(qx, qy, qz);
                    }
                    return angle(px, py, pz, qx, qy, qz);
                }
            }
        }
        final double toA = angle(px, py, pz, ax, ay, az);
        final double toB = angle(px, py, pz, bx, by, bz);
        if (toA <= toB) {
            if (nearest != null) {
                nearest.setXYZ(ax, ay, az);
            }
            return toA;
        }
        if (nearest != null) {
            nearest.setXYZ(bx, by, bz);
        }
        return toB;
    }

    /** (U x V) . N */
    private static double tripleWithNormal(double ux, double uy, double uz, double vx, double vy, double vz,
            double nx, double ny, double nz) {
        return (uy * vz - uz * vy) * nx + (uz * vx - ux * vz) * ny + (ux * vy - uy * vx) * nz;
    }

    /** Angle between two vectors, accurate for small and large angles. */
    private static double angle(double ux, double uy, double uz, double vx, double vy, double vz) {
        final double cx = uy * vz - uz * vy;
        final double cy = uz * vx - ux * vz;
        final double cz = ux * vy - uy * vx;
        return Math.atan2(Math.sqrt(cx * cx + cy * cy + cz * cz), ux * vx + uy * vy + uz * vz);
    }
}
