// Stand-in for the absent framework: a feature geometry with a settable, lazily computed representative point.
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * Keeps the representative point of a geometry: the one given or set, otherwise one computed
 * from the geometry on first use.
 */
abstract class BasicFeatureGeometry extends FeatureGeometry {
    private DirectPosition m_representativePoint;

    BasicFeatureGeometry(SpatialInfo spatialInfo, DirectPosition representativePoint) {
        super(spatialInfo);
        m_representativePoint = representativePoint == null ? null : new DirectPosition(representativePoint);
    }

    /**
     * @return a copy of the representative point (null only for an empty geometry)
     */
    @Override
    public DirectPosition getRepresentativePoint() {
        if (m_representativePoint == null) {
            initializeRepresentativePoint();
        }
        return m_representativePoint == null ? null : m_representativePoint.getCopy();
    }

    @Override
    public void setRepresentativePoint(DirectPosition position) {
        m_representativePoint = position == null ? null : new DirectPosition(position);
    }

    @Override
    public void initializeRepresentativePoint() {
        m_representativePoint = computeRepresentativePoint();
    }

    /**
     * @return the representative point worked out from the geometry, or null when it is empty
     */
    abstract DirectPosition computeRepresentativePoint();

    /**
     * @return a copy of the representative point given or set so far (null if none yet), for copies
     */
    DirectPosition representativePointForCopy() {
        return m_representativePoint == null ? null : new DirectPosition(m_representativePoint);
    }

    /**
     * @return the representative point given or set so far, transformed (null if none yet)
     */
    DirectPosition representativePointForCopy(CoordTransform transform) {
        return GeometrySupport.transform(m_representativePoint, transform);
    }
}
