// Stand-in for the absent framework: the base class of feature geometries (holds the spatial info).
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * Base of the feature geometries: keeps the spatial info and answers the coordinate system from it.
 */
public abstract class FeatureGeometry implements IFeatureGeometry {
    private final SpatialInfo m_spatialInfo;

    /**
     * @param spatialInfo the spatial info of the geometry
     */
    public FeatureGeometry(SpatialInfo spatialInfo) {
        m_spatialInfo = spatialInfo;
    }

    @Override
    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    @Override
    public CoordSys getCoordSys() {
        return m_spatialInfo.getCoordSys();
    }

    /**
     * Geometries built on this class own their data, so none is transient.
     *
     * @return false
     */
    @Override
    public boolean isTransient() {
        return false;
    }
}
