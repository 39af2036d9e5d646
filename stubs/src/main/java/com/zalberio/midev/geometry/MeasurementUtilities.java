// Stand-in for the absent framework: area, perimeter and length of geometries, on the plane or on the earth.
package com.zalberio.midev.geometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.locationtech.proj4j.datum.Ellipsoid;
import org.locationtech.proj4j.geodesic.Geodesic;
import org.locationtech.proj4j.geodesic.GeodesicData;
import org.locationtech.proj4j.geodesic.GeodesicMask;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Measurements in metres. CARTESIAN measures in the plane of the coordinate system (its unit
 * converted to metres); SPHERICAL measures geodesics on the ellipsoid of the coordinate system's
 * datum, through long/lat. Long/lat systems are always measured on the ellipsoid, and non-earth
 * systems always in the plane. Curve segments are measured through their control points.
 */
public class MeasurementUtilities {
    private MeasurementUtilities() {
    }

    /** @return the area (exterior rings minus holes) in square metres */
    public static Area area(IMultiPolygon multiPolygon, ComputationType computationType) {
        final Measurer measurer = new Measurer(multiPolygon.getCoordSys(), computationType);
        double total = 0;
        for (IPolygon polygon : multiPolygon) {
            double polygonArea = measurer.ringArea(ringPoints(polygon.getExteriorRing()));
            final Iterator<IRing> holes = polygon.getInteriorRingIterator();
            while (holes.hasNext()) {
                polygonArea -= measurer.ringArea(ringPoints(holes.next()));
            }
            total += Math.max(polygonArea, 0);
        }
        return new Area(total, AreaUnit.SQUARE_METER, computationType);
    }

    /** @return the length of all rings (exterior and interior) in metres */
    public static Length perimeter(IMultiPolygon multiPolygon, ComputationType computationType) {
        final Measurer measurer = new Measurer(multiPolygon.getCoordSys(), computationType);
        double total = 0;
        for (IPolygon polygon : multiPolygon) {
            total += measurer.ringLength(ringPoints(polygon.getExteriorRing()));
            final Iterator<IRing> holes = polygon.getInteriorRingIterator();
            while (holes.hasNext()) {
                total += measurer.ringLength(ringPoints(holes.next()));
            }
        }
        return new Length(total, LinearUnit.METER, computationType);
    }

    /** @return the length of all curves in metres */
    public static Length length(IMultiCurve multiCurve, ComputationType computationType) {
        final Measurer measurer = new Measurer(multiCurve.getCoordSys(), computationType);
        double total = 0;
        for (ICurve curve : multiCurve) {
            for (ICurveSegment segment : curve) {
                total += measurer.pathLength(controlPoints(segment, new ArrayList<>()));
            }
        }
        return new Length(total, LinearUnit.METER, computationType);
    }

    /** @return the geodesic distance in metres between two positions given in the coordinate system */
    public static Length sphericalLength(DirectPosition p1, DirectPosition p2, CoordSys coordSys) {
        final Measurer measurer = new Measurer(coordSys, ComputationType.SPHERICAL);
        final List<DirectPosition> points = new ArrayList<>(2);
        points.add(p1.getCopy());
        points.add(p2.getCopy());
        return new Length(measurer.pathLength(points), LinearUnit.METER, ComputationType.SPHERICAL);
    }

    private static List<DirectPosition> ringPoints(IRing ring) {
        final List<DirectPosition> points = new ArrayList<>();
        for (ICurveSegment segment : ring) {
            controlPoints(segment, points);
        }
        return points;
    }

    private static List<DirectPosition> controlPoints(ICurveSegment segment, List<DirectPosition> points) {
        final IDirectPositionIterator iterator = segment.getControlPointIterator();
        while (iterator.hasNext()) {
            final DirectPosition position = new DirectPosition();
            iterator.nextDirectPosition(position);
            points.add(position);
        }
        return points;
    }

    /**
     * Measures point lists of one coordinate system, either in the plane (with a factor to
     * metres) or on the ellipsoid (after transforming to long/lat).
     */
    private static final class Measurer {
        private final boolean m_geodesic;
        private final double m_metersPerUnit;
        private final CoordTransform m_toLongLat;
        private final AffineTransform m_userToProjected;
        private final Geodesic m_ellipsoid;

        Measurer(CoordSys coordSys, ComputationType computationType) {
            m_geodesic = !coordSys.isNonEarth()
                    && (computationType == ComputationType.SPHERICAL || coordSys.getCRS().isGeographic());
            if (m_geodesic) {
                final CoordSys longLat = CoordSysUtilities.normalizeForDistanceCalculation(coordSys,
                        ComputationType.SPHERICAL);
                m_toLongLat = coordSys.equivalent(longLat) ? null : coordSys.createCoordTransform(longLat);
                m_userToProjected = null;
                final Ellipsoid ellipsoid = coordSys.getCRS().getDatum().getEllipsoid();
                final double a = ellipsoid.getA();
                m_ellipsoid = new Geodesic(a, (a - ellipsoid.getB()) / a);
                m_metersPerUnit = 1;
            }
            else {
                // planar: undo the affine to get projected coordinates in the system's unit
                m_toLongLat = null;
                m_userToProjected = coordSys.getAffineTransform() == null ? null
                        : coordSys.getAffineTransform().createInverse();
                m_ellipsoid = null;
                final LinearUnit unit = coordSys.getUnit() == null ? LinearUnit.METER : coordSys.getUnit();
                m_metersPerUnit = unit.getMeters();
            }
        }

        private List<DirectPosition> prepare(List<DirectPosition> points) {
            for (DirectPosition point : points) {
                if (m_toLongLat != null) {
                    m_toLongLat.transform(point, point);
                }
                if (m_userToProjected != null) {
                    m_userToProjected.transform(point, point);
                }
            }
            return points;
        }

        /** Length along the points in order. */
        double pathLength(List<DirectPosition> points) {
            prepare(points);
            double total = 0;
            for (int i = 1; i < points.size(); i++) {
                total += distance(points.get(i - 1), points.get(i));
            }
            return total;
        }

        /** Length along the points, closed back to the first point. */
        double ringLength(List<DirectPosition> points) {
            double total = pathLength(points);
            if (points.size() > 1 && !points.get(0).equalsXY(points.get(points.size() - 1))) {
                total += distance(points.get(points.size() - 1), points.get(0));
            }
            return total;
        }

        private double distance(DirectPosition p1, DirectPosition p2) {
            if (m_geodesic) {
                return m_ellipsoid.Inverse(p1.getY(), p1.getX(), p2.getY(), p2.getX(), GeodesicMask.DISTANCE).s12;
            }
            return Math.hypot(p2.getX() - p1.getX(), p2.getY() - p1.getY()) * m_metersPerUnit;
        }

        /** Unsigned area enclosed by the ring (closed implicitly). */
        double ringArea(List<DirectPosition> points) {
            prepare(points);
            final int n = points.size();
            if (n < 3) {
                return 0;
            }
            return m_geodesic ? geodesicArea(points) : planarArea(points);
        }

        private double planarArea(List<DirectPosition> points) {
            final int n = points.size();
            final double x0 = points.get(0).getX();
            final double y0 = points.get(0).getY();
            double twice = 0;
            for (int i = 0; i < n; i++) {
                final DirectPosition p = points.get(i);
                final DirectPosition q = points.get((i + 1) % n);
                twice += (p.getX() - x0) * (q.getY() - y0) - (q.getX() - x0) * (p.getY() - y0);
            }
            return Math.abs(twice) / 2 * m_metersPerUnit * m_metersPerUnit;
        }

        /**
         * Area of a geodesic polygon: the sum of the areas between each edge and the equator,
         * corrected for edges crossing the prime meridian.
         */
        private double geodesicArea(List<DirectPosition> points) {
            final int n = points.size();
            final double area0 = m_ellipsoid.EllipsoidArea();
            double sum = 0;
            int crossings = 0;
            for (int i = 0; i < n; i++) {
                final DirectPosition p = points.get(i);
                final DirectPosition q = points.get((i + 1) % n);
                final GeodesicData data = m_ellipsoid.Inverse(p.getY(), p.getX(), q.getY(), q.getX(),
                        GeodesicMask.AREA | GeodesicMask.LONG_UNROLL);
                sum += data.S12;
                crossings += transit(p.getX(), q.getX());
            }
            if ((crossings & 1) != 0) {
                sum += (sum < 0 ? 1 : -1) * area0 / 2;
            }
            if (sum > area0 / 2) {
                sum -= area0;
            }
            else if (sum <= -area0 / 2) {
                sum += area0;
            }
            return Math.abs(sum);
        }

        /** +1 / -1 when the edge from lon1 to lon2 crosses the prime meridian eastward / westward. */
        private static int transit(double lon1, double lon2) {
            final double l1 = normalizeLongitude(lon1);
            final double l2 = normalizeLongitude(lon2);
            final double l12 = normalizeLongitude(l2 - l1);
            if (l1 <= 0 && l2 > 0 && l12 > 0) {
                return 1;
            }
            return l2 <= 0 && l1 > 0 && l12 < 0 ? -1 : 0;
        }

        private static double normalizeLongitude(double lon) {
            double result = Math.IEEEremainder(lon, 360.0);
            return result == -180 ? 180 : result;
        }
    }
}
