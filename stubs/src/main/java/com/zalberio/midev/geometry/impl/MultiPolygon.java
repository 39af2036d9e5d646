// Stand-in for the absent framework: a collection of polygons (a region).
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
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.operations.cartesian.contains.CartesianContains;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A multi-polygon: a list of polygons.
 */
public class MultiPolygon extends BasicFeatureGeometry implements IMultiPolygon {
    private final List<Polygon> m_polygons;

    /**
     * @param spatialInfo the spatial info
     * @param polygons the polygons
     */
    public MultiPolygon(SpatialInfo spatialInfo, List<Polygon> polygons) {
        this(spatialInfo, polygons, null);
    }

    /**
     * @param spatialInfo the spatial info
     * @param polygons the polygons
     * @param representativePoint the representative point (copied; null to compute it when needed)
     */
    public MultiPolygon(SpatialInfo spatialInfo, List<Polygon> polygons, DirectPosition representativePoint) {
        super(spatialInfo, representativePoint);
        m_polygons = Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    List<Polygon> polygons() {
        return m_polygons;
    }

    @Override
    public Iterator<IPolygon> iterator() {
        return Collections.<IPolygon>unmodifiableList(m_polygons).iterator();
    }

    @Override
    public int getPolygonCount() {
        return m_polygons.size();
    }

    @Override
    public GeometryType getType() {
        return GeometryType.MULTI_POLYGON;
    }

    @Override
    public Envelope getEnvelope() {
        return GeometrySupport.union(m_polygons, getSpatialInfo());
    }

    @Override
    public int getDimension() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return !GeometrySupport.anyPart(m_polygons, part -> !part.isEmpty());
    }

    @Override
    public boolean zSet() {
        return GeometrySupport.anyPart(m_polygons, IFeatureGeometry::zSet);
    }

    @Override
    public boolean zAllSet() {
        return GeometrySupport.everyPart(m_polygons, IFeatureGeometry::zAllSet);
    }

    @Override
    public boolean mSet() {
        return GeometrySupport.anyPart(m_polygons, IFeatureGeometry::mSet);
    }

    @Override
    public boolean mAllSet() {
        return GeometrySupport.everyPart(m_polygons, IFeatureGeometry::mAllSet);
    }

    /**
     * @return true if the position is inside a polygon (outside its holes) or on a ring
     */
    @Override
    public boolean contains(DirectPosition position) {
        return CartesianContains.contains(this, position);
    }

    @Override
    public Area getArea(ComputationType computationType) {
        return MeasurementUtilities.area(this, computationType);
    }

    @Override
    public Length getPerimeter(ComputationType computationType) {
        return MeasurementUtilities.perimeter(this, computationType);
    }

    @Override
    public MultiPolygon getCopy() {
        List<Polygon> polygons = new ArrayList<>(m_polygons.size());
        for (Polygon polygon : m_polygons) {
            polygons.add(polygon.getCopy());
        }
        return new MultiPolygon(getSpatialInfo(), polygons, representativePointForCopy());
    }

    @Override
    public MultiPolygon getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        CoordTransform transform = getCoordSys().createCoordTransform(coordSys);
        List<Polygon> polygons = new ArrayList<>(m_polygons.size());
        for (Polygon polygon : m_polygons) {
            polygons.add(polygon.getCopy(coordSys));
        }
        return new MultiPolygon(GeometrySupport.spatialInfo(getSpatialInfo(), coordSys), polygons,
                representativePointForCopy(transform));
    }

    /**
     * @return a point inside the area (JTS interior point); the first vertex when no
     *         polygon has enough points to form an area
     */
    @Override
    DirectPosition computeRepresentativePoint() {
        List<org.locationtech.jts.geom.Polygon> parts = new ArrayList<>();
        for (Polygon polygon : m_polygons) {
            org.locationtech.jts.geom.Polygon part = polygon.toJts();
            if (part != null) {
                parts.add(part);
            }
        }
        DirectPosition point = GeometrySupport.interiorPoint(GeometrySupport.JTS.createMultiPolygon(
                parts.toArray(new org.locationtech.jts.geom.Polygon[0])));
        if (point == null) {
            for (Polygon polygon : m_polygons) {
                if (!polygon.isEmpty()) {
                    return ((Ring) polygon.getExteriorRing()).segment().positions().get(0);
                }
            }
        }
        return point;
    }
}
