// Stand-in for the absent framework: a polygon of one exterior ring and its holes.
package com.zalberio.midev.geometry.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

import org.locationtech.jts.geom.LinearRing;

/**
 * A polygon: an exterior ring and zero or more holes.
 */
public class Polygon extends BasicFeatureGeometry implements IPolygon {
    private final Ring m_exterior;
    private final List<Ring> m_interiors;

    /**
     * @param spatialInfo the spatial info
     * @param exterior the exterior ring
     */
    public Polygon(SpatialInfo spatialInfo, Ring exterior) {
        this(spatialInfo, exterior, Collections.<Ring>emptyList());
    }

    /**
     * @param spatialInfo the spatial info
     * @param exterior the exterior ring
     * @param interiors the holes
     */
    public Polygon(SpatialInfo spatialInfo, Ring exterior, List<Ring> interiors) {
        this(spatialInfo, exterior, interiors, null);
    }

    private Polygon(SpatialInfo spatialInfo, Ring exterior, List<Ring> interiors, DirectPosition representativePoint) {
        super(spatialInfo, representativePoint);
        m_exterior = exterior;
        m_interiors = interiors.isEmpty() ? Collections.<Ring>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(interiors));
    }

    @Override
    public IRing getExteriorRing() {
        return m_exterior;
    }

    @Override
    public Iterator<IRing> getInteriorRingIterator() {
        return Collections.<IRing>unmodifiableList(m_interiors).iterator();
    }

    @Override
    public GeometryType getType() {
        return GeometryType.POLYGON;
    }

    @Override
    public Envelope getEnvelope() {
        return m_exterior.getEnvelope();
    }

    @Override
    public int getDimension() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return m_exterior.isEmpty();
    }

    @Override
    public boolean zSet() {
        return GeometrySupport.anyPart(rings(), IFeatureGeometry::zSet);
    }

    @Override
    public boolean zAllSet() {
        return GeometrySupport.everyPart(rings(), IFeatureGeometry::zAllSet);
    }

    @Override
    public boolean mSet() {
        return GeometrySupport.anyPart(rings(), IFeatureGeometry::mSet);
    }

    @Override
    public boolean mAllSet() {
        return GeometrySupport.everyPart(rings(), IFeatureGeometry::mAllSet);
    }

    /**
     * @return the exterior ring followed by the holes
     */
    private List<Ring> rings() {
        List<Ring> rings = new ArrayList<>(m_interiors.size() + 1);
        rings.add(m_exterior);
        rings.addAll(m_interiors);
        return rings;
    }

    /**
     * @return true if the position is inside the polygon (not in a hole) or on one of its rings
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
        return new MultiPolygon(getSpatialInfo(), Collections.singletonList(this));
    }

    @Override
    public Polygon getCopy() {
        List<Ring> interiors = new ArrayList<>(m_interiors.size());
        for (Ring ring : m_interiors) {
            interiors.add(ring.getCopy());
        }
        return new Polygon(getSpatialInfo(), m_exterior.getCopy(), interiors, representativePointForCopy());
    }

    @Override
    public Polygon getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        SpatialInfo spatialInfo = GeometrySupport.spatialInfo(getSpatialInfo(), coordSys);
        CoordTransform transform = getCoordSys().createCoordTransform(coordSys);
        List<Ring> interiors = new ArrayList<>(m_interiors.size());
        for (Ring ring : m_interiors) {
            interiors.add(ring.copy(spatialInfo, transform));
        }
        return new Polygon(spatialInfo, m_exterior.copy(spatialInfo, transform), interiors,
                representativePointForCopy(transform));
    }

    /**
     * @return the polygon in JTS, or null when its exterior ring has too few points
     */
    org.locationtech.jts.geom.Polygon toJts() {
        LinearRing shell = GeometrySupport.jtsRing(m_exterior.segment().positions());
        if (shell == null) {
            return null;
        }
        List<LinearRing> holes = new ArrayList<>();
        for (Ring ring : m_interiors) {
            LinearRing hole = GeometrySupport.jtsRing(ring.segment().positions());
            if (hole != null) {
                holes.add(hole);
            }
        }
        return GeometrySupport.JTS.createPolygon(shell, holes.toArray(new LinearRing[0]));
    }

    @Override
    DirectPosition computeRepresentativePoint() {
        return asMultiPolygon().computeRepresentativePoint();
    }
}
