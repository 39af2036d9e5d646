// Stand-in for the absent framework: an ellipse inscribed in a rectangle.
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;

/**
 * An axis-aligned ellipse filling its bounding rectangle.
 */
public class LegacyEllipse extends LegacyGeometry {
    private final Rectangle m_bounds;

    /**
     * @param bounds the bounding rectangle
     */
    public LegacyEllipse(Rectangle bounds) {
        this(bounds, null);
    }

    private LegacyEllipse(Rectangle bounds, DirectPosition representativePoint) {
        super(bounds.getSpatialInfo(), representativePoint);
        m_bounds = bounds;
    }

    @Override
    public GeometryType getType() {
        return GeometryType.ELLIPSE;
    }

    @Override
    public Envelope getEnvelope() {
        return m_bounds.getEnvelope();
    }

    /**
     * @return the ellipse as a multi-polygon whose ring runs through points of the outline
     */
    @Override
    public MultiPolygon toNonLegacyGeometry() {
        XYDirectPositionArray points = new XYDirectPositionArray(182);
        addEllipsePoints(points, m_bounds.centerX(), m_bounds.centerY(), m_bounds.width() / 2,
                m_bounds.height() / 2, 0, 360);
        return polygonOf(getSpatialInfo(), points);
    }

    @Override
    public LegacyEllipse getCopy() {
        return new LegacyEllipse(m_bounds.getCopy(), representativePointForCopy());
    }

    /**
     * @return an ellipse in the rectangle transformed into the coordinate system
     */
    @Override
    public LegacyEllipse getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        return new LegacyEllipse(m_bounds.getCopy(coordSys),
                representativePointForCopy(getCoordSys().createCoordTransform(coordSys)));
    }
}
