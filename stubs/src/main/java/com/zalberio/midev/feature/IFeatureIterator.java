package com.zalberio.midev.feature;

import java.util.Iterator;

public interface IFeatureIterator extends Iterator<IFeature> {
    default boolean hasNext() { throw new UnsupportedOperationException(); }
    default IFeature next() { throw new UnsupportedOperationException(); }
    default void dispose() { throw new UnsupportedOperationException(); }
}
