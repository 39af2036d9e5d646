// Stand-in for the absent framework: the root of all geometry objects (type and coordinate system).
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * A geometry object: anything that has a geometry type and a coordinate system.
 */
public interface IGeometry {
    /**
     * @return the type of this geometry
     */
    GeometryType getType();

    /**
     * @return the coordinate system the coordinates of this geometry are in
     */
    CoordSys getCoordSys();
}
