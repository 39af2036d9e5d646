// Stand-in for the absent framework: helpers for feature geometries.
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * Static helpers for feature geometries.
 */
public final class GeometryUtilities {
    private GeometryUtilities() {
    }

    /**
     * Returns the geometry in the given coordinate system: the geometry itself when it is already
     * in an equivalent one, otherwise a reprojected copy.
     *
     * @param geometry the geometry (may be null)
     * @param coordSys the wanted coordinate system (null leaves the geometry as it is)
     * @return the geometry, or a copy of it in the given coordinate system
     */
    public static IFeatureGeometry convertIfNecessary(IFeatureGeometry geometry, CoordSys coordSys) {
        if (geometry == null || coordSys == null) {
            return geometry;
        }
        CoordSys own = geometry.getCoordSys();
        if (own == coordSys || (own != null && own.equivalent(coordSys))) {
            return geometry;
        }
        return geometry.getCopy(coordSys);
    }
}
