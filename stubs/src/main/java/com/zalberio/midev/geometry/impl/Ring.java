// Stand-in for the absent framework: a closed ring made of one line string.
package com.zalberio.midev.geometry.impl;

import java.util.Collections;
import java.util.Iterator;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A closed ring with a single line string segment. A line string whose last point differs from its
 * first is closed by repeating the first point. The ring is measured and tested as the area it
 * bounds.
 */
public class Ring extends BasicFeatureGeometry implements IRing {
    private final LineString m_segment;

    /**
     * @param spatialInfo the spatial info
     * @param segment the line string (kept when closed, otherwise a closed copy is used)
     */
    public Ring(SpatialInfo spatialInfo, LineString segment) {
        this(spatialInfo, segment, null);
    }

    private Ring(SpatialInfo spatialInfo, LineString segment, DirectPosition representativePoint) {
        super(spatialInfo, representativePoint);
        PositionArray positions = segment.positions();
        if (positions.size() > 0 && !positions.isClosed()) {
            segment = new LineString(segment.getSpatialInfo(), positions.closedCopy());
        }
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
        return GeometryType.RING;
    }

    @Override
    public Envelope getEnvelope() {
        return m_segment.getEnvelope();
    }

    @Override
    public int getDimension() {
        return 2;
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
     * @return true if the position is inside the ring or on it
     */
    @Override
    public boolean contains(DirectPosition position) {
        return asMultiPolygon().contains(position);
    }

    @Override
    public Area getArea(ComputationType computationType) {
        return asMultiPolygon().getArea(computationType);
    }

    @Override
    public Length getPerimeter(ComputationType computationType) {
        return asMultiPolygon().getPerimeter(computationType);
    }

    private MultiPolygon asMultiPolygon() {
        return new MultiPolygon(getSpatialInfo(),
                Collections.singletonList(new Polygon(getSpatialInfo(), this)));
    }

    @Override
    public Ring getCopy() {
        return new Ring(getSpatialInfo(), m_segment.copy(), representativePointForCopy());
    }

    @Override
    public Ring getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        SpatialInfo spatialInfo = GeometrySupport.spatialInfo(getSpatialInfo(), coordSys);
        CoordTransform transform = getCoordSys().createCoordTransform(coordSys);
        return copy(spatialInfo, transform);
    }

    Ring copy(SpatialInfo spatialInfo, CoordTransform transform) {
        return new Ring(spatialInfo, m_segment.copy(spatialInfo, transform), representativePointForCopy(transform));
    }

    @Override
    DirectPosition computeRepresentativePoint() {
        return asMultiPolygon().computeRepresentativePoint();
    }
}
