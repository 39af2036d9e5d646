// Stand-in for the absent framework: a curve made of one line string.
package com.zalberio.midev.geometry.impl;

import java.util.Collections;
import java.util.Iterator;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A curve with a single line string segment.
 */
public class Curve extends BasicFeatureGeometry implements ICurve {
    private final LineString m_segment;

    /**
     * @param spatialInfo the spatial info
     * @param segment the line string (kept, not copied)
     */
    public Curve(SpatialInfo spatialInfo, LineString segment) {
        this(spatialInfo, segment, null);
    }

    private Curve(SpatialInfo spatialInfo, LineString segment, DirectPosition representativePoint) {
        super(spatialInfo, representativePoint);
        m_segment = segment;
    }

    LineString segment() {
        return m_segment;
    }

    @Override
    public Iterator<ICurveSegment> iterator() {
        return Collections.<ICurveSegment>singletonList(m_segment).iterator();
    }

    @Override
    public GeometryType getType() {
        return GeometryType.CURVE;
    }

    @Override
    public Envelope getEnvelope() {
        return m_segment.getEnvelope();
    }

    @Override
    public int getDimension() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return m_segment.positions().size() == 0;
    }

    @Override
    public boolean zSet() {
        return m_segment.positions().hasZ();
    }

    @Override
    public boolean zAllSet() {
        return m_segment.positions().zAllSet();
    }

    @Override
    public boolean mSet() {
        return m_segment.positions().hasM();
    }

    @Override
    public boolean mAllSet() {
        return m_segment.positions().mAllSet();
    }

    /**
     * @return true if the position lies on the curve
     */
    @Override
    public boolean contains(DirectPosition position) {
        return m_segment.positions().onPath(position.getX(), position.getY());
    }

    /**
     * @return zero: a curve encloses no area
     */
    @Override
    public Area getArea(ComputationType computationType) {
        return GeometrySupport.zeroArea(computationType);
    }

    /**
     * @return zero: a curve has no perimeter (its length is given by the multi-curve)
     */
    @Override
    public Length getPerimeter(ComputationType computationType) {
        return GeometrySupport.zeroLength(computationType);
    }

    @Override
    public Curve getCopy() {
        return new Curve(getSpatialInfo(), m_segment.copy(), representativePointForCopy());
    }

    @Override
    public Curve getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        SpatialInfo spatialInfo = GeometrySupport.spatialInfo(getSpatialInfo(), coordSys);
        CoordTransform transform = getCoordSys().createCoordTransform(coordSys);
        return new Curve(spatialInfo, m_segment.copy(spatialInfo, transform), representativePointForCopy(transform));
    }

    @Override
    DirectPosition computeRepresentativePoint() {
        if (isEmpty()) {
            return null;
        }
        return GeometrySupport.interiorPoint(GeometrySupport.jtsLine(m_segment.positions()));
    }
}
