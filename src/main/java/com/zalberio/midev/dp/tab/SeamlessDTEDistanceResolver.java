/*
 * Turns a row produced by a distance-to-edge filter into a Length in the filter's returned unit,
 * reading the column names and the unit from the filter once, at construction.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Resolves distances from a DistanceToEdge filter
 *
 */
final class SeamlessDTEDistanceResolver implements IDistanceResolver {

    private final String m_distanceColumn;
    private final LinearUnit m_distanceUnit;
    private final String m_withinColumn;

    SeamlessDTEDistanceResolver(final DistanceToEdgeFilter dteFilter) {
        m_distanceColumn = dteFilter.getOutputDistanceColumnName();
        m_distanceUnit = dteFilter.getReturnedDistanceUnit();
        m_withinColumn = dteFilter.getOutputIsWithinColumnName();
    }

    /**
     * Rows flagged as within the edge report zero whatever distance is stored; otherwise a stored
     * distance of 12.5 becomes a Length of 12.5 in the filter's unit.
     */
    @Override
    public Length getDistance(final IFeature feature) {
        if (feature.getBoolean(m_withinColumn)) {
            return new Length(0.0, m_distanceUnit);
        } else {
            return new Length(feature.getDouble(m_distanceColumn), m_distanceUnit);
        }
    }
}
