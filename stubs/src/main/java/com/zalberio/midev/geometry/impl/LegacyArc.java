// Stand-in for the absent framework: an arc of the ellipse inscribed in a rectangle.
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;

/**
 * An arc of the ellipse that fills a rectangle, running counter-clockwise from the start angle to
 * the end angle (measured from the positive x axis).
 */
public class LegacyArc extends LegacyGeometry {
    private final Rectangle m_bounds;
    private final Angle m_startAngle;
    private final Angle m_endAngle;

    /**
     * @param bounds the rectangle of the whole ellipse
     * @param startAngle where the arc begins
     * @param endAngle where the arc ends
     */
    public LegacyArc(Rectangle bounds, Angle startAngle, Angle endAngle) {
        this(bounds, startAngle, endAngle, null);
    }

    private LegacyArc(Rectangle bounds, Angle startAngle, Angle endAngle, DirectPosition representativePoint) {
        super(bounds.getSpatialInfo(), representativePoint);
        m_bounds = bounds;
        m_startAngle = startAngle;
        m_endAngle = endAngle;
    }

    @Override
    public GeometryType getType() {
        return GeometryType.LEGACY_ARC;
    }

    /**
     * @return the arc as a multi-curve of one line through points along it
     */
    @Override
    public MultiCurve toNonLegacyGeometry() {
        double start = m_startAngle.getValue(AngularUnit.DEGREE);
        double end = m_endAngle.getValue(AngularUnit.DEGREE);
        while (end <= start) {
            end += 360;
        }
        XYDirectPositionArray points = new XYDirectPositionArray(182);
        addEllipsePoints(points, m_bounds.centerX(), m_bounds.centerY(), m_bounds.width() / 2,
                m_bounds.height() / 2, start, end);
        return new MultiCurve(getSpatialInfo(), new LineString(getSpatialInfo(), points));
    }

    @Override
    public LegacyArc getCopy() {
        return new LegacyArc(m_bounds.getCopy(), m_startAngle, m_endAngle, representativePointForCopy());
    }

    /**
     * @return the arc, with the same angles, of the rectangle transformed into the coordinate system
     */
    @Override
    public LegacyArc getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        return new LegacyArc(m_bounds.getCopy(coordSys), m_startAngle, m_endAngle,
                representativePointForCopy(getCoordSys().createCoordTransform(coordSys)));
    }
}
