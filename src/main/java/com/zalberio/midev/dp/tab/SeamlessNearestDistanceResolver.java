package com.zalberio.midev.dp.tab;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * An implementation of IDistanceResolver for handling search results from a seamed table that is using a NearestFilter.
 */
final class SeamlessNearestDistanceResolver implements IDistanceResolver {
    
    private final String m_distanceColumn;
    private final LinearUnit m_distanceUnit;
    
    SeamlessNearestDistanceResolver(final NearestFilter nearestFilter) {
        m_distanceColumn = nearestFilter.getDistanceColumnName();
        m_distanceUnit = nearestFilter.getReturnedDistanceUnit();
    }

    @Override
    public Length getDistance(final IFeature feature) {
        // Reads the distance that the NearestFilter search wrote into each row, in that filter's
        // unit.
        return new Length(feature.getDouble(m_distanceColumn), m_distanceUnit);
    }

}
