package com.zalberio.midev.dp.tab;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.filter.NearestFilter;

import java.util.Comparator;

/**
 * This class compares Feature instances obtained on search against a seamed table 
 * using a NearestFilter.
 */
final class SeamlessNearestSorter implements Comparator<IFeature> {

    private final String m_distanceColumn;

    SeamlessNearestSorter(final NearestFilter filter) {
        m_distanceColumn = filter.getDistanceColumnName();
    }

    @Override
    public int compare(IFeature o1, IFeature o2) {
        // Orders rows by the filter's distance column, nearest first; Double.compare also gives
        // NaN a stable place.
        return Double.compare(o1.getDouble(m_distanceColumn), o2.getDouble(m_distanceColumn));
    }
}
