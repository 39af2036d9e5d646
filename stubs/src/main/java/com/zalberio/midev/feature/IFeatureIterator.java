// Stand-in for the absent framework: an iterator over features that holds resources until disposed.
package com.zalberio.midev.feature;

import java.util.Iterator;

/**
 * Iterates over features. Call {@link #dispose()} when done to release the resources (files,
 * locks) held by the iterator.
 */
public interface IFeatureIterator extends Iterator<IFeature> {
    @Override
    boolean hasNext();

    @Override
    IFeature next();

    /** Releases the resources held by the iterator. */
    void dispose();
}
