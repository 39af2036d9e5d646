// Stand-in for the absent framework: the shared behaviour of the legacy shapes (rectangles, ellipses, arcs, text).
package com.zalberio.midev.geometry.impl;

import java.util.Collections;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A legacy shape is defined by a few parameters; bounds, containment, measures and the
 * representative point come from its ordinary (polygon or curve) form, built once on first use.
 * Legacy shapes are two-dimensional: they have no z or m values.
 */
abstract class LegacyGeometry extends BasicFeatureGeometry {
    /**
     * Angular step used to turn elliptic outlines into points.
     */
    private static final double STEP_DEGREES = 2.0;

    private IFeatureGeometry m_nonLegacy;

    LegacyGeometry(SpatialInfo spatialInfo, DirectPosition representativePoint) {
        super(spatialInfo, representativePoint);
    }

    /**
     * @return a new ordinary geometry (multi-polygon or multi-curve) with the shape of this one
     */
    public abstract IFeatureGeometry toNonLegacyGeometry();

    private IFeatureGeometry nonLegacy() {
        if (m_nonLegacy == null) {
            m_nonLegacy = toNonLegacyGeometry();
        }
        return m_nonLegacy;
    }

    @Override
    public Envelope getEnvelope() {
        return nonLegacy().getEnvelope();
    }

    @Override
    public int getDimension() {
        return nonLegacy().getDimension();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean zSet() {
        return false;
    }

    @Override
    public boolean zAllSet() {
        return false;
    }

    @Override
    public boolean mSet() {
        return false;
    }

    @Override
    public boolean mAllSet() {
        return false;
    }

    @Override
    public boolean contains(DirectPosition position) {
        return nonLegacy().contains(position);
    }

    @Override
    public Area getArea(ComputationType computationType) {
        return nonLegacy().getArea(computationType);
    }

    @Override
    public Length getPerimeter(ComputationType computationType) {
        return nonLegacy().getPerimeter(computationType);
    }

    @Override
    DirectPosition computeRepresentativePoint() {
        return nonLegacy().getRepresentativePoint();
    }

    /**
     * Appends points of the ellipse centred on (centerX, centerY) with the given radii, from angle
     * fromDegrees to toDegrees (counter-clockwise from the positive x axis), both ends included.
     * The angle is the direction from the centre, so the ends of an arc lie where its angles point.
     */
    static void addEllipsePoints(XYDirectPositionArray points, double centerX, double centerY, double radiusX,
            double radiusY, double fromDegrees, double toDegrees) {
        int steps = Math.max(1, (int) Math.ceil(Math.abs(toDegrees - fromDegrees) / STEP_DEGREES));
        for (int i = 0; i <= steps; i++) {
            double angle = Math.toRadians(fromDegrees + (toDegrees - fromDegrees) * i / steps);
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            double radius = radiusX == 0 || radiusY == 0 ? 0
                    : radiusX * radiusY / Math.hypot(radiusY * cos, radiusX * sin);
            points.add(new DirectPosition(centerX + radius * cos, centerY + radius * sin));
        }
    }

    /**
     * @return a multi-polygon of one polygon whose exterior ring runs through the points
     */
    static MultiPolygon polygonOf(SpatialInfo spatialInfo, XYDirectPositionArray points) {
        Ring ring = new Ring(spatialInfo, new LineString(spatialInfo, points));
        return new MultiPolygon(spatialInfo, Collections.singletonList(new Polygon(spatialInfo, ring)));
    }
}
