// Stand-in for the absent framework: a filter ordering rows by the distance from a point to their geometry's edge.
package com.zalberio.midev.language.filter.DistanceToEdge;

import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Selects rows by the distance from a search point to the edge of their geometry, nearest
 * first. Each row gets a distance column and an is-within column (true when the point lies
 * inside the geometry), and optionally the nearest point on the edge. Made with
 * {@link #newBuilder}; unset parts default to: one candidate, no maximum distance and no
 * nearest point column.
 */
public class DistanceToEdgeFilter implements IFilter {
    private final String m_geometryAttributeName;
    private final IPoint m_searchGeometry;
    private final String m_outputDistanceColumnName;
    private final LinearUnit m_returnedDistanceUnit;
    private final String m_outputIsWithinColumnName;
    private final Length m_maxDistance;
    private final int m_maxCandidates;
    private final String m_tablePointColumnName;

    DistanceToEdgeFilter(DistanceToEdgeFilterBuilder builder) {
        m_geometryAttributeName = builder.m_geometryAttributeName;
        m_searchGeometry = builder.m_searchGeometry;
        m_outputDistanceColumnName = builder.m_outputDistanceColumnName;
        m_returnedDistanceUnit = builder.m_returnedDistanceUnit;
        m_outputIsWithinColumnName = builder.m_outputIsWithinColumnName;
        m_maxDistance = builder.m_maxDistance;
        m_maxCandidates = builder.m_maxCandidates;
        m_tablePointColumnName = builder.m_tablePointColumnName;
    }

    /**
     * @param geometryAttributeName    the table's geometry column
     * @param searchPoint              the point distances are measured from
     * @param outputDistanceColumnName the column that receives each row's distance
     * @param returnedDistanceUnit     the unit of that distance
     * @param outputIsWithinColumnName the column that receives whether the point is inside
     */
    public static DistanceToEdgeFilterBuilder newBuilder(String geometryAttributeName, IPoint searchPoint, String outputDistanceColumnName, LinearUnit returnedDistanceUnit, String outputIsWithinColumnName) {
        return new DistanceToEdgeFilterBuilder(geometryAttributeName, searchPoint, outputDistanceColumnName, returnedDistanceUnit, outputIsWithinColumnName);
    }

    public String getGeometryAttributeName() {
        return m_geometryAttributeName;
    }

    public IPoint getSearchGeometry() {
        return m_searchGeometry;
    }

    /**
     * @return the maximum distance, or null for none
     */
    public Length getMaxDistance() {
        return m_maxDistance;
    }

    public int getMaxCandidates() {
        return m_maxCandidates;
    }

    public String getOutputDistanceColumnName() {
        return m_outputDistanceColumnName;
    }

    public String getOutputIsWithinColumnName() {
        return m_outputIsWithinColumnName;
    }

    public LinearUnit getReturnedDistanceUnit() {
        return m_returnedDistanceUnit;
    }

    /**
     * @return the column that receives the nearest edge point, or null for none
     */
    public String getTablePointColumnName() {
        return m_tablePointColumnName;
    }
}
