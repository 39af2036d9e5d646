// Stand-in for the absent framework: a rectangle with rounded (elliptic) corners.
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;

/**
 * An axis-aligned rectangle whose corners are quarter ellipses. The corner radii are distances in
 * the rectangle's own coordinate units (held in a PaperLength as the reader builds them).
 */
public class LegacyRoundedRectangle extends LegacyGeometry {
    private final Rectangle m_bounds;
    private final PaperLength m_radiusX;
    private final PaperLength m_radiusY;

    /**
     * @param spatialInfo the spatial info
     * @param corner1 one corner
     * @param corner2 the opposite corner
     * @param radiusX the horizontal radius of the corners
     * @param radiusY the vertical radius of the corners
     */
    public LegacyRoundedRectangle(SpatialInfo spatialInfo, DirectPosition corner1, DirectPosition corner2,
            PaperLength radiusX, PaperLength radiusY) {
        this(new Rectangle(spatialInfo, corner1, corner2), radiusX, radiusY, null);
    }

    private LegacyRoundedRectangle(Rectangle bounds, PaperLength radiusX, PaperLength radiusY,
            DirectPosition representativePoint) {
        super(bounds.getSpatialInfo(), representativePoint);
        m_bounds = bounds;
        m_radiusX = radiusX;
        m_radiusY = radiusY;
    }

    @Override
    public GeometryType getType() {
        return GeometryType.ROUNDED_RECTANGLE;
    }

    @Override
    public Envelope getEnvelope() {
        return m_bounds.getEnvelope();
    }

    /**
     * @return the shape as a multi-polygon: straight sides joined by corner arcs (radii capped at
     *         half the width and height)
     */
    @Override
    public MultiPolygon toNonLegacyGeometry() {
        double radiusX = Math.min(Math.abs(m_radiusX.getValue()), m_bounds.width() / 2);
        double radiusY = Math.min(Math.abs(m_radiusY.getValue()), m_bounds.height() / 2);
        if (radiusX <= 0 || radiusY <= 0) {
            return m_bounds.toNonLegacyGeometry();
        }
        double left = m_bounds.minX() + radiusX;
        double right = m_bounds.maxX() - radiusX;
        double bottom = m_bounds.minY() + radiusY;
        double top = m_bounds.maxY() - radiusY;
        XYDirectPositionArray points = new XYDirectPositionArray(190);
        addEllipsePoints(points, right, top, radiusX, radiusY, 0, 90);
        addEllipsePoints(points, left, top, radiusX, radiusY, 90, 180);
        addEllipsePoints(points, left, bottom, radiusX, radiusY, 180, 270);
        addEllipsePoints(points, right, bottom, radiusX, radiusY, 270, 360);
        return polygonOf(getSpatialInfo(), points);
    }

    @Override
    public LegacyRoundedRectangle getCopy() {
        return new LegacyRoundedRectangle(m_bounds.getCopy(), m_radiusX, m_radiusY, representativePointForCopy());
    }

    /**
     * @return the shape in the rectangle transformed into the coordinate system, its radii scaled
     *         as the rectangle's width and height were
     */
    @Override
    public LegacyRoundedRectangle getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        Rectangle bounds = m_bounds.getCopy(coordSys);
        PaperLength radiusX = m_bounds.width() == 0 ? m_radiusX
                : new PaperLength(m_radiusX.getValue() * bounds.width() / m_bounds.width(), PaperUnit.PIXEL);
        PaperLength radiusY = m_bounds.height() == 0 ? m_radiusY
                : new PaperLength(m_radiusY.getValue() * bounds.height() / m_bounds.height(), PaperUnit.PIXEL);
        return new LegacyRoundedRectangle(bounds, radiusX, radiusY,
                representativePointForCopy(getCoordSys().createCoordTransform(coordSys)));
    }
}
