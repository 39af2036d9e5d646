package com.zalberio.midev.language.filter.DistanceToEdge;

import com.zalberio.midev.unit.Length;

public class DistanceToEdgeFilterBuilder {
    public DistanceToEdgeFilterBuilder maxDistance(Length a0) { throw new UnsupportedOperationException(); }
    public DistanceToEdgeFilterBuilder maxCandidates(int a0) { throw new UnsupportedOperationException(); }
    public DistanceToEdgeFilterBuilder tablePointColumn(String a0) { throw new UnsupportedOperationException(); }
    public DistanceToEdgeFilter build() { throw new UnsupportedOperationException(); }
}
