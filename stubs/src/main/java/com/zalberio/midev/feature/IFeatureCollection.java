package com.zalberio.midev.feature;

public interface IFeatureCollection {
    default void add(IFeature a0) { throw new UnsupportedOperationException(); }
    default IFeatureMetadata getMetadata() { throw new UnsupportedOperationException(); }
    default IFeatureIterator iterator() { throw new UnsupportedOperationException(); }
}
