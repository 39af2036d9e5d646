package com.zalberio.midev.language.filter.DistanceToEdge;

import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

public class DistanceToEdgeFilter implements IFilter {
    public static DistanceToEdgeFilterBuilder newBuilder(String a0, IPoint a1, String a2, LinearUnit a3, String a4) { throw new UnsupportedOperationException(); }
    public IPoint getSearchGeometry() { throw new UnsupportedOperationException(); }
    public Length getMaxDistance() { throw new UnsupportedOperationException(); }
    public int getMaxCandidates() { throw new UnsupportedOperationException(); }
    public String getOutputDistanceColumnName() { throw new UnsupportedOperationException(); }
    public String getOutputIsWithinColumnName() { throw new UnsupportedOperationException(); }
    public LinearUnit getReturnedDistanceUnit() { throw new UnsupportedOperationException(); }
    public String getTablePointColumnName() { throw new UnsupportedOperationException(); }
}
