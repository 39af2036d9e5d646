// Stand-in for the absent framework: a collection of curves (a polyline).
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A collection of curves.
 */
public interface IMultiCurve extends IFeatureGeometry, Iterable<ICurve> {
    @Override
    IMultiCurve getCopy();

    @Override
    IMultiCurve getCopy(CoordSys coordSys);

    /**
     * @return the number of curves
     */
    int getCurveCount();

    /**
     * @param computationType cartesian or spherical
     * @return the total length of all curves
     */
    Length getLength(ComputationType computationType);
}
