// Stand-in for the absent framework: a single point geometry.
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A point. Its position is an x/y pair: DirectPosition gives no way to mark a z as present, so a
 * point reports no z (and no m).
 */
public class Point extends BasicFeatureGeometry implements IPoint {
    private final DirectPosition m_position;

    /**
     * @param spatialInfo the spatial info
     * @param position the position (copied)
     */
    public Point(SpatialInfo spatialInfo, DirectPosition position) {
        this(spatialInfo, position, null);
    }

    private Point(SpatialInfo spatialInfo, DirectPosition position, DirectPosition representativePoint) {
        super(spatialInfo, representativePoint);
        m_position = new DirectPosition(position);
    }

    @Override
    public DirectPosition getDirectPosition() {
        return m_position.getCopy();
    }

    @Override
    public double getX() {
        return m_position.getX();
    }

    @Override
    public double getY() {
        return m_position.getY();
    }

    @Override
    public GeometryType getType() {
        return GeometryType.POINT;
    }

    @Override
    public Envelope getEnvelope() {
        return new Envelope(m_position, m_position, getSpatialInfo());
    }

    @Override
    public int getDimension() {
        return 0;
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

    /**
     * @return true if the position has the same x and y as this point
     */
    @Override
    public boolean contains(DirectPosition position) {
        return m_position.equalsXY(position);
    }

    @Override
    public Area getArea(ComputationType computationType) {
        return GeometrySupport.zeroArea(computationType);
    }

    @Override
    public Length getPerimeter(ComputationType computationType) {
        return GeometrySupport.zeroLength(computationType);
    }

    @Override
    public Point getCopy() {
        return new Point(getSpatialInfo(), m_position, representativePointForCopy());
    }

    @Override
    public Point getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        CoordTransform transform = getCoordSys().createCoordTransform(coordSys);
        return new Point(GeometrySupport.spatialInfo(getSpatialInfo(), coordSys),
                GeometrySupport.transform(m_position, transform), representativePointForCopy(transform));
    }

    @Override
    DirectPosition computeRepresentativePoint() {
        return m_position.getCopy();
    }
}
