package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

public class NearestFilter implements IFilter {
    public static NearestFilter.Builder newBuilder(NearestFilter a0) { throw new UnsupportedOperationException(); }
    public static NearestFilter.Builder newBuilder(String a0, IFeatureGeometry a1) { throw new UnsupportedOperationException(); }
    public IFeatureGeometry getSearchGeometry() { throw new UnsupportedOperationException(); }
    public String getGeometryAttributeName() { throw new UnsupportedOperationException(); }
    public Length getDistance() { throw new UnsupportedOperationException(); }
    public String getDistanceColumnName() { throw new UnsupportedOperationException(); }
    public DistanceFilterType getDistanceFilterType() { throw new UnsupportedOperationException(); }
    public int getNumberOfCandidates() { throw new UnsupportedOperationException(); }
    public LinearUnit getReturnedDistanceUnit() { throw new UnsupportedOperationException(); }
    public String getTablePointColumnName() { throw new UnsupportedOperationException(); }
    public static class Builder {
        public Builder distanceColumn(String a0) { throw new UnsupportedOperationException(); }
        public Builder maxCandidates(int a0) { throw new UnsupportedOperationException(); }
        public NearestFilter build() { throw new UnsupportedOperationException(); }
    }
}
