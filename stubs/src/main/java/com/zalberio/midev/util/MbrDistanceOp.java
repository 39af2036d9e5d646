// Stand-in for the absent framework: a metre lower bound of the distance between two envelopes.
package com.zalberio.midev.util;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.XYDirectPositionArray;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Measures, in metres, how far apart a fixed search envelope and other envelopes are at least: 0 when
 * they meet, otherwise a value no greater than the distance between any point of one and any point
 * of the other.
 *
 * <p>In a long/lat coordinate system the bound is taken on the sphere (with a radius that keeps it
 * below geodesic distances on the ellipsoid). In a projected one it is the smaller of the planar gap
 * (in metres) and the spherical bound of the envelopes taken to long/lat, so it stays a lower bound
 * for both planar and spherical distances; in a non-earth one it is the planar gap. Envelopes in
 * another coordinate system are first converted to the search envelope's.</p>
 */
public class MbrDistanceOp {

    /**
     * Slightly below the smallest radius of curvature of the common earth ellipsoids (the meridian
     * radius at the equator, a(1 - e^2)), so that arcs computed with it never exceed a geodesic.
     */
    private static final double MIN_EARTH_RADIUS = 6334000.0;

    private final CoordSys m_coordSys;
    private final SpatialInfo m_spatialInfo;
    private final DoubleRect m_search;
    /** The long/lat system used for the spherical bound, or null for a non-earth system. */
    private final CoordSys m_longLatCoordSys;
    private final boolean m_isLongLat;
    /** The search envelope in long/lat degrees, or null when there is no long/lat system. */
    private final DoubleRect m_searchLongLat;

    private double m_metresPerUnit = Double.NaN;
    private CoordSys m_lastOtherCoordSys;
    private boolean m_lastOtherIsSame;

    /**
     * @param searchEnvelope the envelope all distances are measured from
     */
    public MbrDistanceOp(Envelope searchEnvelope) {
        m_spatialInfo = searchEnvelope.getSpatialInfo();
        m_coordSys = m_spatialInfo.getCoordSys();
        m_search = toRect(searchEnvelope);
        m_isLongLat = m_coordSys.isLongLat();
        m_longLatCoordSys = m_coordSys.isNonEarth() ? null : CoordSysUtilities.normalizeForDistanceCalculation(m_coordSys, ComputationType.SPHERICAL);
        if (m_longLatCoordSys == null) {
            m_searchLongLat = null;
        }
        else if (m_isLongLat) {
            m_searchLongLat = m_search;
        }
        else {
            m_searchLongLat = m_coordSys.createCoordTransform(m_longLatCoordSys).transform(new DoubleRect(m_search));
        }
    }

    /**
     * @param envelope the other envelope, in any coordinate system
     * @return a lower bound, in metres, of the distance between the search envelope and this one
     */
    public double calculateAdjustedValueInMeters(Envelope envelope) {
        DoubleRect other = toRect(envelope);
        CoordSys otherCoordSys = envelope.getSpatialInfo().getCoordSys();
        if (!isSameCoordSys(otherCoordSys)) {
            other = otherCoordSys.createCoordTransform(m_coordSys).transform(other);
        }
        if (m_search.intersects(other)) {
            return 0.0;
        }
        if (m_isLongLat) {
            return sphericalLowerBound(m_search, other);
        }
        double planar = planarGap(m_search, other) * getMetresPerUnit();
        if (m_longLatCoordSys == null) {
            return planar;
        }
        DoubleRect otherLongLat = m_coordSys.createCoordTransform(m_longLatCoordSys).transform(new DoubleRect(other));
        return Math.min(planar, sphericalLowerBound(m_searchLongLat, otherLongLat));
    }

    private boolean isSameCoordSys(CoordSys otherCoordSys) {
        if (otherCoordSys == m_coordSys) {
            return true;
        }
        if (otherCoordSys != m_lastOtherCoordSys) {
            m_lastOtherCoordSys = otherCoordSys;
            m_lastOtherIsSame = otherCoordSys == null || m_coordSys == null || m_coordSys.equivalent(otherCoordSys);
        }
        return m_lastOtherIsSame;
    }

    /** Metres in one unit of the (planar) coordinate system, from the length of a unit line. */
    private double getMetresPerUnit() {
        if (Double.isNaN(m_metresPerUnit)) {
            XYDirectPositionArray points = new XYDirectPositionArray(new double[] {0.0, 1.0}, new double[] {0.0, 0.0}, 2);
            MultiCurve unitLine = new MultiCurve(m_spatialInfo, new LineString(m_spatialInfo, points));
            m_metresPerUnit = MeasurementUtilities.length(unitLine, ComputationType.CARTESIAN).getValue(LinearUnit.METER);
        }
        return m_metresPerUnit;
    }

    private static DoubleRect toRect(Envelope envelope) {
        return new DoubleRect(envelope.getLLX(), envelope.getLLY(), envelope.getURX(), envelope.getURY());
    }

    private static double planarGap(DoubleRect a, DoubleRect b) {
        double dx = Math.max(0.0, Math.max(b.getMinX() - a.getMaxX(), a.getMinX() - b.getMaxX()));
        double dy = Math.max(0.0, Math.max(b.getMinY() - a.getMaxY(), a.getMinY() - b.getMaxY()));
        return Math.hypot(dx, dy);
    }

    /**
     * Lower bound of the great-circle distance between two long/lat boxes (degrees): the larger of
     * the latitude gap and the arc of the shortest chord between the boxes' 3D bounding boxes.
     */
    private static double sphericalLowerBound(DoubleRect a, DoubleRect b) {
        double[] boxA = unitSphereBox(a);
        double[] boxB = unitSphereBox(b);
        double chordSquared = 0.0;
        for (int axis = 0; axis < 3; axis++) {
            double gap = Math.max(0.0, Math.max(boxB[2 * axis] - boxA[2 * axis + 1], boxA[2 * axis] - boxB[2 * axis + 1]));
            chordSquared += gap * gap;
        }
        double chordAngle = 2.0 * Math.asin(Math.min(1.0, Math.sqrt(chordSquared) / 2.0));
        double latitudeGap = Math.toRadians(Math.max(0.0,
            Math.max(clampLatitude(b.getMinY()) - clampLatitude(a.getMaxY()), clampLatitude(a.getMinY()) - clampLatitude(b.getMaxY()))));
        return Math.max(chordAngle, latitudeGap) * MIN_EARTH_RADIUS;
    }

    /**
     * The axis-aligned 3D box {xmin, xmax, ymin, ymax, zmin, zmax} holding the part of the unit
     * sphere covered by a long/lat box.
     */
    private static double[] unitSphereBox(DoubleRect rect) {
        double lat1 = Math.toRadians(clampLatitude(rect.getMinY()));
        double lat2 = Math.toRadians(clampLatitude(rect.getMaxY()));
        double lon1 = rect.getMinX();
        double lon2 = rect.getMaxX();

        double cosLatMin = Math.min(Math.cos(lat1), Math.cos(lat2));
        double cosLatMax = (lat1 <= 0.0 && lat2 >= 0.0) ? 1.0 : Math.max(Math.cos(lat1), Math.cos(lat2));

        double cos1 = Math.cos(Math.toRadians(lon1));
        double cos2 = Math.cos(Math.toRadians(lon2));
        double sin1 = Math.sin(Math.toRadians(lon1));
        double sin2 = Math.sin(Math.toRadians(lon2));
        double cosLonMin = containsAngle(lon1, lon2, 180.0) ? -1.0 : Math.min(cos1, cos2);
        double cosLonMax = containsAngle(lon1, lon2, 0.0) ? 1.0 : Math.max(cos1, cos2);
        double sinLonMin = containsAngle(lon1, lon2, 270.0) ? -1.0 : Math.min(sin1, sin2);
        double sinLonMax = containsAngle(lon1, lon2, 90.0) ? 1.0 : Math.max(sin1, sin2);

        double[] box = new double[6];
        productRange(cosLatMin, cosLatMax, cosLonMin, cosLonMax, box, 0);
        productRange(cosLatMin, cosLatMax, sinLonMin, sinLonMax, box, 2);
        box[4] = Math.sin(lat1);
        box[5] = Math.sin(lat2);
        return box;
    }

    /** Whether some angle equal to {@code angle} modulo 360 lies in [from, to] (degrees). */
    private static boolean containsAngle(double from, double to, double angle) {
        if (to - from >= 360.0) {
            return true;
        }
        double first = angle + 360.0 * Math.ceil((from - angle) / 360.0);
        return first <= to;
    }

    private static void productRange(double aMin, double aMax, double bMin, double bMax, double[] out, int offset) {
        double p1 = aMin * bMin;
        double p2 = aMin * bMax;
        double p3 = aMax * bMin;
        double p4 = aMax * bMax;
        out[offset] = Math.min(Math.min(p1, p2), Math.min(p3, p4));
        out[offset + 1] = Math.max(Math.max(p1, p2), Math.max(p3, p4));
    }

    private static double clampLatitude(double latitude) {
        return Math.max(-90.0, Math.min(90.0, latitude));
    }
}
