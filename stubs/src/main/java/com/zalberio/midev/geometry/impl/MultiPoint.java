// Stand-in for the absent framework: a collection of points kept as one position list.
package com.zalberio.midev.geometry.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A multi-point: one point per position of its list.
 */
public class MultiPoint extends BasicFeatureGeometry implements IMultiPoint {
    private final PositionArray m_positions;

    /**
     * @param spatialInfo the spatial info
     * @param positions the points (kept, not copied)
     */
    public MultiPoint(SpatialInfo spatialInfo, IDirectPositionList positions) {
        this(spatialInfo, PositionArray.from(positions), null);
    }

    private MultiPoint(SpatialInfo spatialInfo, PositionArray positions, DirectPosition representativePoint) {
        super(spatialInfo, representativePoint);
        m_positions = positions;
    }

    PositionArray positions() {
        return m_positions;
    }

    /**
     * @return a new Point for each position, in order
     */
    @Override
    public Iterator<IPoint> iterator() {
        return new Iterator<IPoint>() {
            private int m_next = 0;

            @Override
            public boolean hasNext() {
                return m_next < m_positions.size();
            }

            @Override
            public IPoint next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return new Point(getSpatialInfo(), m_positions.get(m_next++));
            }
        };
    }

    @Override
    public GeometryType getType() {
        return GeometryType.MULTI_POINT;
    }

    @Override
    public Envelope getEnvelope() {
        return m_positions.envelope(getSpatialInfo());
    }

    @Override
    public int getDimension() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return m_positions.size() == 0;
    }

    @Override
    public boolean zSet() {
        return m_positions.hasZ();
    }

    @Override
    public boolean zAllSet() {
        return m_positions.zAllSet();
    }

    @Override
    public boolean mSet() {
        return m_positions.hasM();
    }

    @Override
    public boolean mAllSet() {
        return m_positions.mAllSet();
    }

    /**
     * @return true if the position has the x and y of one of the points
     */
    @Override
    public boolean contains(DirectPosition position) {
        for (int i = 0; i < m_positions.size(); i++) {
            if (m_positions.getX(i) == position.getX() && m_positions.getY(i) == position.getY()) {
                return true;
            }
        }
        return false;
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
    public MultiPoint getCopy() {
        return new MultiPoint(getSpatialInfo(), m_positions.copy(), representativePointForCopy());
    }

    @Override
    public MultiPoint getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        CoordTransform transform = getCoordSys().createCoordTransform(coordSys);
        return new MultiPoint(GeometrySupport.spatialInfo(getSpatialInfo(), coordSys),
                m_positions.transform(transform), representativePointForCopy(transform));
    }

    /**
     * @return the first point
     */
    @Override
    DirectPosition computeRepresentativePoint() {
        return isEmpty() ? null : m_positions.get(0);
    }
}
