// Stand-in for the absent framework: a collection of polygons (a region).
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * A collection of polygons.
 */
public interface IMultiPolygon extends IFeatureGeometry, Iterable<IPolygon> {
    @Override
    IMultiPolygon getCopy();

    @Override
    IMultiPolygon getCopy(CoordSys coordSys);

    /**
     * @return the number of polygons
     */
    int getPolygonCount();
}
