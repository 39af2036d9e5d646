// Stand-in for the absent framework: an axis-aligned rectangle shape.
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * An axis-aligned rectangle given by two opposite corners. It is also the frame of ellipses, arcs
 * and text.
 */
public class Rectangle extends LegacyGeometry {
    private final DirectPosition m_lowerLeft;
    private final DirectPosition m_upperRight;

    /**
     * @param spatialInfo the spatial info
     * @param corner1 one corner
     * @param corner2 the opposite corner
     */
    public Rectangle(SpatialInfo spatialInfo, DirectPosition corner1, DirectPosition corner2) {
        this(spatialInfo, corner1, corner2, null);
    }

    private Rectangle(SpatialInfo spatialInfo, DirectPosition corner1, DirectPosition corner2,
            DirectPosition representativePoint) {
        super(spatialInfo, representativePoint);
        m_lowerLeft = new DirectPosition(Math.min(corner1.getX(), corner2.getX()),
                Math.min(corner1.getY(), corner2.getY()));
        m_upperRight = new DirectPosition(Math.max(corner1.getX(), corner2.getX()),
                Math.max(corner1.getY(), corner2.getY()));
    }

    double minX() {
        return m_lowerLeft.getX();
    }

    double minY() {
        return m_lowerLeft.getY();
    }

    double maxX() {
        return m_upperRight.getX();
    }

    double maxY() {
        return m_upperRight.getY();
    }

    double centerX() {
        return (minX() + maxX()) / 2;
    }

    double centerY() {
        return (minY() + maxY()) / 2;
    }

    double width() {
        return maxX() - minX();
    }

    double height() {
        return maxY() - minY();
    }

    @Override
    public GeometryType getType() {
        return GeometryType.RECTANGLE;
    }

    @Override
    public Envelope getEnvelope() {
        return new Envelope(m_lowerLeft, m_upperRight, getSpatialInfo());
    }

    /**
     * @return the rectangle as a multi-polygon of one counter-clockwise ring
     */
    @Override
    public MultiPolygon toNonLegacyGeometry() {
        XYDirectPositionArray points = new XYDirectPositionArray(5);
        points.add(new DirectPosition(minX(), minY()));
        points.add(new DirectPosition(maxX(), minY()));
        points.add(new DirectPosition(maxX(), maxY()));
        points.add(new DirectPosition(minX(), maxY()));
        points.add(new DirectPosition(minX(), minY()));
        return polygonOf(getSpatialInfo(), points);
    }

    @Override
    public Rectangle getCopy() {
        return new Rectangle(getSpatialInfo(), m_lowerLeft, m_upperRight, representativePointForCopy());
    }

    /**
     * @return a rectangle spanned by the two corners transformed into the coordinate system
     */
    @Override
    public Rectangle getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        CoordTransform transform = getCoordSys().createCoordTransform(coordSys);
        return new Rectangle(GeometrySupport.spatialInfo(getSpatialInfo(), coordSys),
                GeometrySupport.transform(m_lowerLeft, transform), GeometrySupport.transform(m_upperRight, transform),
                representativePointForCopy(transform));
    }
}
