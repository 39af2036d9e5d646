package com.zalberio.midev.dp.tab;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;

import java.util.Comparator;

/**
 * Sorter for a DTE filter
 *
 */
final class SeamlessDTESorter implements Comparator<IFeature> {

    private final String m_distanceColumn;
    private final String m_withinColumn;

    SeamlessDTESorter(final DistanceToEdgeFilter dteFilter) {
        m_distanceColumn = dteFilter.getOutputDistanceColumnName();
        m_withinColumn = dteFilter.getOutputIsWithinColumnName();
    }

    @Override
    public int compare(final IFeature o1, final IFeature o2) {
        // features within the margin sort before features outside it.
        int compare = -Boolean.compare(o1.getBoolean(m_withinColumn), o2.getBoolean(m_withinColumn));
        // if the sort is not resolved by the within column, sort on the distance.
        if (compare == 0) {
            compare = Double.compare(o1.getDouble(m_distanceColumn), o2.getDouble(m_distanceColumn));
            // features within the margin are sorted by descending distance.
            if (o1.getBoolean(m_withinColumn)) {
                // For features that are both inside, a larger distance comes first; for example, 5
                // before 2. Outside features are ordered by ascending distance.
                compare = -compare;
            }
        }
        return compare;
    }
}
