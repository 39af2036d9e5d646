// Stand-in for the absent framework: a collection of points, multi-points, multi-curves and multi-polygons.
package com.zalberio.midev.geometry;

import java.util.Iterator;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * A heterogeneous collection of feature geometries.
 */
public interface IMultiFeatureGeometry extends IFeatureGeometry, Iterable<IFeatureGeometry> {
    @Override
    IMultiFeatureGeometry getCopy();

    @Override
    IMultiFeatureGeometry getCopy(CoordSys coordSys);

    /**
     * @return the number of member geometries
     */
    int getFeatureGeometryCount();

    /**
     * @return every point of the point and multi-point members, as one multi-point
     */
    IMultiPoint getAllPoints();

    /**
     * @return every curve of the multi-curve members, as one multi-curve
     */
    IMultiCurve getAllCurves();

    /**
     * @return every polygon of the multi-polygon members, as one multi-polygon
     */
    IMultiPolygon getAllPolygons();

    /**
     * @param type a geometry type
     * @return the number of members of that type
     */
    int getCount(GeometryType type);

    /**
     * @return the point members
     */
    Iterator<IPoint> getPointIterator();

    /**
     * @return the multi-point members
     */
    Iterator<IMultiPoint> getMultiPointIterator();

    /**
     * @return the multi-curve members
     */
    Iterator<IMultiCurve> getMultiCurveIterator();

    /**
     * @return the multi-polygon members
     */
    Iterator<IMultiPolygon> getMultiPolygonIterator();
}
