// Stand-in for the absent framework: a collection of points, multi-points, multi-curves and multi-polygons.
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
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.MValue;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A collection geometry. Its members are listed points first, then multi-points, multi-curves and
 * multi-polygons.
 */
public class MultiFeatureGeometry extends BasicFeatureGeometry implements IMultiFeatureGeometry {
    private final List<Point> m_points;
    private final List<MultiPoint> m_multiPoints;
    private final List<MultiCurve> m_multiCurves;
    private final List<MultiPolygon> m_multiPolygons;

    /**
     * @param spatialInfo the spatial info
     * @param points the point members
     * @param multiPoints the multi-point members
     * @param multiCurves the multi-curve members
     * @param multiPolygons the multi-polygon members
     */
    public MultiFeatureGeometry(SpatialInfo spatialInfo, List<Point> points, List<MultiPoint> multiPoints,
            List<MultiCurve> multiCurves, List<MultiPolygon> multiPolygons) {
        this(spatialInfo, points, multiPoints, multiCurves, multiPolygons, null);
    }

    private MultiFeatureGeometry(SpatialInfo spatialInfo, List<Point> points, List<MultiPoint> multiPoints,
            List<MultiCurve> multiCurves, List<MultiPolygon> multiPolygons, DirectPosition representativePoint) {
        super(spatialInfo, representativePoint);
        m_points = Collections.unmodifiableList(new ArrayList<>(points));
        m_multiPoints = Collections.unmodifiableList(new ArrayList<>(multiPoints));
        m_multiCurves = Collections.unmodifiableList(new ArrayList<>(multiCurves));
        m_multiPolygons = Collections.unmodifiableList(new ArrayList<>(multiPolygons));
    }

    private List<IFeatureGeometry> members() {
        List<IFeatureGeometry> members = new ArrayList<>(getFeatureGeometryCount());
        members.addAll(m_points);
        members.addAll(m_multiPoints);
        members.addAll(m_multiCurves);
        members.addAll(m_multiPolygons);
        return members;
    }

    @Override
    public Iterator<IFeatureGeometry> iterator() {
        return Collections.unmodifiableList(members()).iterator();
    }

    @Override
    public int getFeatureGeometryCount() {
        return m_points.size() + m_multiPoints.size() + m_multiCurves.size() + m_multiPolygons.size();
    }

    /**
     * @return one multi-point holding the point members and the points of the multi-point members
     */
    @Override
    public IMultiPoint getAllPoints() {
        boolean hasZ = false;
        boolean hasM = false;
        int count = m_points.size();
        for (MultiPoint multiPoint : m_multiPoints) {
            hasZ |= multiPoint.zSet();
            hasM |= multiPoint.mSet();
            count += multiPoint.positions().size();
        }
        double[] x = new double[count];
        double[] y = new double[count];
        double[] z = hasZ ? new double[count] : null;
        MValue[] m = hasM ? new MValue[count] : null;
        int index = 0;
        for (Point point : m_points) {
            x[index] = point.getX();
            y[index] = point.getY();
            if (z != null) {
                z[index] = Double.NaN;
            }
            index++;
        }
        for (MultiPoint multiPoint : m_multiPoints) {
            PositionArray positions = multiPoint.positions();
            for (int i = 0; i < positions.size(); i++, index++) {
                x[index] = positions.getX(i);
                y[index] = positions.getY(i);
                if (z != null) {
                    z[index] = positions.getZ(i);
                }
                if (m != null) {
                    m[index] = positions.getM(i);
                }
            }
        }
        return new MultiPoint(getSpatialInfo(), PositionArray.of(x, y, z, m, count));
    }

    /**
     * @return one multi-curve holding the curves of the multi-curve members
     */
    @Override
    public IMultiCurve getAllCurves() {
        List<Curve> curves = new ArrayList<>();
        for (MultiCurve multiCurve : m_multiCurves) {
            curves.addAll(multiCurve.curves());
        }
        return new MultiCurve(getSpatialInfo(), curves);
    }

    /**
     * @return one multi-polygon holding the polygons of the multi-polygon members
     */
    @Override
    public IMultiPolygon getAllPolygons() {
        List<Polygon> polygons = new ArrayList<>();
        for (MultiPolygon multiPolygon : m_multiPolygons) {
            polygons.addAll(multiPolygon.polygons());
        }
        return new MultiPolygon(getSpatialInfo(), polygons);
    }

    /**
     * @return the number of members of the given type (0 for types a member cannot have)
     */
    @Override
    public int getCount(GeometryType type) {
        switch (type) {
            case POINT:
                return m_points.size();
            case MULTI_POINT:
                return m_multiPoints.size();
            case MULTI_CURVE:
                return m_multiCurves.size();
            case MULTI_POLYGON:
                return m_multiPolygons.size();
            default:
                return 0;
        }
    }

    @Override
    public Iterator<IPoint> getPointIterator() {
        return Collections.<IPoint>unmodifiableList(m_points).iterator();
    }

    @Override
    public Iterator<IMultiPoint> getMultiPointIterator() {
        return Collections.<IMultiPoint>unmodifiableList(m_multiPoints).iterator();
    }

    @Override
    public Iterator<IMultiCurve> getMultiCurveIterator() {
        return Collections.<IMultiCurve>unmodifiableList(m_multiCurves).iterator();
    }

    @Override
    public Iterator<IMultiPolygon> getMultiPolygonIterator() {
        return Collections.<IMultiPolygon>unmodifiableList(m_multiPolygons).iterator();
    }

    @Override
    public GeometryType getType() {
        return GeometryType.MULTI_FEATURE_GEOMETRY;
    }

    @Override
    public Envelope getEnvelope() {
        return GeometrySupport.union(members(), getSpatialInfo());
    }

    /**
     * @return the highest dimension of the non-empty members (0 when there are none)
     */
    @Override
    public int getDimension() {
        int dimension = 0;
        for (IFeatureGeometry member : members()) {
            if (!member.isEmpty()) {
                dimension = Math.max(dimension, member.getDimension());
            }
        }
        return dimension;
    }

    @Override
    public boolean isEmpty() {
        return !GeometrySupport.anyPart(members(), part -> !part.isEmpty());
    }

    @Override
    public boolean zSet() {
        return GeometrySupport.anyPart(members(), IFeatureGeometry::zSet);
    }

    @Override
    public boolean zAllSet() {
        return GeometrySupport.everyPart(members(), IFeatureGeometry::zAllSet);
    }

    @Override
    public boolean mSet() {
        return GeometrySupport.anyPart(members(), IFeatureGeometry::mSet);
    }

    @Override
    public boolean mAllSet() {
        return GeometrySupport.everyPart(members(), IFeatureGeometry::mAllSet);
    }

    /**
     * @return true if any member contains the position
     */
    @Override
    public boolean contains(DirectPosition position) {
        for (IFeatureGeometry member : members()) {
            if (member.contains(position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the area of the polygons (points and curves have none)
     */
    @Override
    public Area getArea(ComputationType computationType) {
        return getAllPolygons().getArea(computationType);
    }

    /**
     * @return the perimeter of the polygons (points and curves have none)
     */
    @Override
    public Length getPerimeter(ComputationType computationType) {
        return getAllPolygons().getPerimeter(computationType);
    }

    @Override
    public MultiFeatureGeometry getCopy() {
        List<Point> points = new ArrayList<>(m_points.size());
        for (Point point : m_points) {
            points.add(point.getCopy());
        }
        List<MultiPoint> multiPoints = new ArrayList<>(m_multiPoints.size());
        for (MultiPoint multiPoint : m_multiPoints) {
            multiPoints.add(multiPoint.getCopy());
        }
        List<MultiCurve> multiCurves = new ArrayList<>(m_multiCurves.size());
        for (MultiCurve multiCurve : m_multiCurves) {
            multiCurves.add(multiCurve.getCopy());
        }
        List<MultiPolygon> multiPolygons = new ArrayList<>(m_multiPolygons.size());
        for (MultiPolygon multiPolygon : m_multiPolygons) {
            multiPolygons.add(multiPolygon.getCopy());
        }
        return new MultiFeatureGeometry(getSpatialInfo(), points, multiPoints, multiCurves, multiPolygons,
                representativePointForCopy());
    }

    @Override
    public MultiFeatureGeometry getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        CoordTransform transform = getCoordSys().createCoordTransform(coordSys);
        List<Point> points = new ArrayList<>(m_points.size());
        for (Point point : m_points) {
            points.add(point.getCopy(coordSys));
        }
        List<MultiPoint> multiPoints = new ArrayList<>(m_multiPoints.size());
        for (MultiPoint multiPoint : m_multiPoints) {
            multiPoints.add(multiPoint.getCopy(coordSys));
        }
        List<MultiCurve> multiCurves = new ArrayList<>(m_multiCurves.size());
        for (MultiCurve multiCurve : m_multiCurves) {
            multiCurves.add(multiCurve.getCopy(coordSys));
        }
        List<MultiPolygon> multiPolygons = new ArrayList<>(m_multiPolygons.size());
        for (MultiPolygon multiPolygon : m_multiPolygons) {
            multiPolygons.add(multiPolygon.getCopy(coordSys));
        }
        return new MultiFeatureGeometry(GeometrySupport.spatialInfo(getSpatialInfo(), coordSys), points,
                multiPoints, multiCurves, multiPolygons, representativePointForCopy(transform));
    }

    /**
     * @return the representative point of the first non-empty member of the highest dimension
     */
    @Override
    DirectPosition computeRepresentativePoint() {
        int dimension = getDimension();
        for (IFeatureGeometry member : members()) {
            if (!member.isEmpty() && member.getDimension() == dimension) {
                return member.getRepresentativePoint();
            }
        }
        return null;
    }
}
