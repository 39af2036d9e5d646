// Stand-in for the absent framework: a geometry that can be the value of a feature's geometry attribute.
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A geometry stored in a feature: it knows its spatial info, bounds, dimension, z/m presence,
 * can test point containment, measure itself, copy and reproject itself, and carries a
 * representative point.
 */
public interface IFeatureGeometry extends IGeometry {
    /**
     * @return the spatial info (coordinate system, z unit, tolerance) of this geometry
     */
    SpatialInfo getSpatialInfo();

    /**
     * @return the bounding box of this geometry in its own coordinate system
     */
    Envelope getEnvelope();

    /**
     * @return 0 for point geometries, 1 for curves, 2 for areas
     */
    int getDimension();

    /**
     * @return true if this geometry has no coordinates
     */
    boolean isEmpty();

    /**
     * @return true if this geometry is a temporary view whose data may change after use
     */
    boolean isTransient();

    /**
     * @return true if any position of this geometry has a z value
     */
    boolean zSet();

    /**
     * @return true if every position of this geometry has a z value
     */
    boolean zAllSet();

    /**
     * @return true if any position of this geometry has an m value
     */
    boolean mSet();

    /**
     * @return true if every position of this geometry has an m value
     */
    boolean mAllSet();

    /**
     * @param position a position in this geometry's coordinate system
     * @return true if the position lies in or on this geometry
     */
    boolean contains(DirectPosition position);

    /**
     * @param computationType cartesian or spherical
     * @return the area of this geometry
     */
    Area getArea(ComputationType computationType);

    /**
     * @param computationType cartesian or spherical
     * @return the perimeter of this geometry
     */
    Length getPerimeter(ComputationType computationType);

    /**
     * @return an independent copy of this geometry
     */
    IFeatureGeometry getCopy();

    /**
     * @param coordSys the target coordinate system
     * @return a copy of this geometry with its coordinates in the given coordinate system
     */
    IFeatureGeometry getCopy(CoordSys coordSys);

    /**
     * @return a position representing this geometry (for labels and the like)
     */
    DirectPosition getRepresentativePoint();

    /**
     * @param position the new representative position
     */
    void setRepresentativePoint(DirectPosition position);

    /**
     * Computes the representative position again from the geometry.
     */
    void initializeRepresentativePoint();
}
