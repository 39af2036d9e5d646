// Stand-in for the absent framework: builds a DistanceToEdgeFilter.
package com.zalberio.midev.language.filter.DistanceToEdge;

import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Builds a {@link DistanceToEdgeFilter}; made by {@link DistanceToEdgeFilter#newBuilder}.
 */
public class DistanceToEdgeFilterBuilder {
    final String m_geometryAttributeName;
    final IPoint m_searchGeometry;
    final String m_outputDistanceColumnName;
    final LinearUnit m_returnedDistanceUnit;
    final String m_outputIsWithinColumnName;
    Length m_maxDistance;
    int m_maxCandidates = 1;
    String m_tablePointColumnName;

    DistanceToEdgeFilterBuilder(String geometryAttributeName, IPoint searchGeometry, String outputDistanceColumnName, LinearUnit returnedDistanceUnit, String outputIsWithinColumnName) {
        m_geometryAttributeName = geometryAttributeName;
        m_searchGeometry = searchGeometry;
        m_outputDistanceColumnName = outputDistanceColumnName;
        m_returnedDistanceUnit = returnedDistanceUnit;
        m_outputIsWithinColumnName = outputIsWithinColumnName;
    }

    /**
     * @param maxDistance the maximum distance, or null for none
     */
    public DistanceToEdgeFilterBuilder maxDistance(Length maxDistance) {
        m_maxDistance = maxDistance;
        return this;
    }

    public DistanceToEdgeFilterBuilder maxCandidates(int maxCandidates) {
        m_maxCandidates = maxCandidates;
        return this;
    }

    /**
     * @param tablePointColumnName the column for the nearest edge point, or null for none
     */
    public DistanceToEdgeFilterBuilder tablePointColumn(String tablePointColumnName) {
        m_tablePointColumnName = tablePointColumnName;
        return this;
    }

    public DistanceToEdgeFilter build() {
        return new DistanceToEdgeFilter(this);
    }
}
