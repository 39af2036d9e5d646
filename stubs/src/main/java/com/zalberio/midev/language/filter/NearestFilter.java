// Stand-in for the absent framework: a filter selecting the rows nearest to a search geometry.
package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Selects the rows whose geometries are nearest to a search geometry, nearest first. Made with
 * {@link #newBuilder(String, IFeatureGeometry)}; unset parts default to: one candidate, no
 * maximum distance, no distance type, distances in metres, no distance column and no nearest
 * point column.
 */
public class NearestFilter implements IFilter {
    private final String m_geometryAttributeName;
    private final IFeatureGeometry m_searchGeometry;
    private final Length m_distance;
    private final DistanceFilterType m_distanceFilterType;
    private final int m_numberOfCandidates;
    private final LinearUnit m_returnedDistanceUnit;
    private final String m_distanceColumnName;
    private final String m_tablePointColumnName;

    private NearestFilter(Builder builder) {
        m_geometryAttributeName = builder.m_geometryAttributeName;
        m_searchGeometry = builder.m_searchGeometry;
        m_distance = builder.m_distance;
        m_distanceFilterType = builder.m_distanceFilterType;
        m_numberOfCandidates = builder.m_numberOfCandidates;
        m_returnedDistanceUnit = builder.m_returnedDistanceUnit;
        m_distanceColumnName = builder.m_distanceColumnName;
        m_tablePointColumnName = builder.m_tablePointColumnName;
    }

    /**
     * @return a builder holding every setting of the given filter
     */
    public static NearestFilter.Builder newBuilder(NearestFilter filter) {
        Builder builder = new Builder(filter.m_geometryAttributeName, filter.m_searchGeometry);
        builder.m_distance = filter.m_distance;
        builder.m_distanceFilterType = filter.m_distanceFilterType;
        builder.m_numberOfCandidates = filter.m_numberOfCandidates;
        builder.m_returnedDistanceUnit = filter.m_returnedDistanceUnit;
        builder.m_distanceColumnName = filter.m_distanceColumnName;
        builder.m_tablePointColumnName = filter.m_tablePointColumnName;
        return builder;
    }

    /**
     * @param geometryAttributeName the table's geometry column
     * @param searchGeometry        the geometry distances are measured from
     */
    public static NearestFilter.Builder newBuilder(String geometryAttributeName, IFeatureGeometry searchGeometry) {
        return new Builder(geometryAttributeName, searchGeometry);
    }

    public IFeatureGeometry getSearchGeometry() {
        return m_searchGeometry;
    }

    public String getGeometryAttributeName() {
        return m_geometryAttributeName;
    }

    /**
     * @return the maximum distance, or null for none
     */
    public Length getDistance() {
        return m_distance;
    }

    /**
     * @return the column that receives each row's distance, or null when none is returned
     */
    public String getDistanceColumnName() {
        return m_distanceColumnName;
    }

    /**
     * @return how the maximum distance applies, or null for "at most the maximum distance"
     */
    public DistanceFilterType getDistanceFilterType() {
        return m_distanceFilterType;
    }

    public int getNumberOfCandidates() {
        return m_numberOfCandidates;
    }

    public LinearUnit getReturnedDistanceUnit() {
        return m_returnedDistanceUnit;
    }

    /**
     * @return the column that receives the nearest point on each row's geometry, or null for none
     */
    public String getTablePointColumnName() {
        return m_tablePointColumnName;
    }

    /**
     * Builds a {@link NearestFilter}.
     */
    public static class Builder {
        private final String m_geometryAttributeName;
        private final IFeatureGeometry m_searchGeometry;
        private Length m_distance;
        private DistanceFilterType m_distanceFilterType;
        private int m_numberOfCandidates = 1;
        private LinearUnit m_returnedDistanceUnit = LinearUnit.METER;
        private String m_distanceColumnName;
        private String m_tablePointColumnName;

        private Builder(String geometryAttributeName, IFeatureGeometry searchGeometry) {
            m_geometryAttributeName = geometryAttributeName;
            m_searchGeometry = searchGeometry;
        }

        public Builder distanceColumn(String distanceColumnName) {
            m_distanceColumnName = distanceColumnName;
            return this;
        }

        public Builder maxCandidates(int numberOfCandidates) {
            m_numberOfCandidates = numberOfCandidates;
            return this;
        }

        public Builder maxDistance(Length distance) {
            m_distance = distance;
            return this;
        }

        public Builder distanceType(DistanceFilterType distanceFilterType) {
            m_distanceFilterType = distanceFilterType;
            return this;
        }

        public Builder returnedDistanceUnit(LinearUnit unit) {
            m_returnedDistanceUnit = unit;
            return this;
        }

        public Builder tablePointColumn(String tablePointColumnName) {
            m_tablePointColumnName = tablePointColumnName;
            return this;
        }

        public NearestFilter build() {
            return new NearestFilter(this);
        }
    }
}
