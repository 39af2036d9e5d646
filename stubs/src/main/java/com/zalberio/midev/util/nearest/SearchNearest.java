package com.zalberio.midev.util.nearest;

public class SearchNearest<T extends INearestNode> {
    public static <T extends INearestNode> SearchNearest.Builder<T> newBuilder(T a0, ICandidateProcessor<T> a1) { throw new UnsupportedOperationException(); }
    public T next() { throw new UnsupportedOperationException(); }
    public static class Builder<T extends INearestNode> {
        public Builder<T> withMaximumCandidates(int a0) { throw new UnsupportedOperationException(); }
        public Builder<T> withMaximumProxyDistance(double a0) { throw new UnsupportedOperationException(); }
        public SearchNearest<T> build() { throw new UnsupportedOperationException(); }
    }
}
