// Stand-in for the absent framework: an in-memory list of features with one metadata.
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Features kept in a list, in the order they were added.
 */
public class FeatureCollection implements IFeatureCollection {
    private final IFeatureMetadata m_metadata;
    private final List<IFeature> m_features = new ArrayList<>();

    public FeatureCollection(IFeatureMetadata metadata) {
        m_metadata = metadata;
    }

    @Override
    public void add(IFeature feature) {
        m_features.add(feature);
    }

    @Override
    public IFeatureMetadata getMetadata() {
        return m_metadata;
    }

    @Override
    public IFeatureIterator iterator() {
        final Iterator<IFeature> iterator = m_features.iterator();
        return new IFeatureIterator() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public IFeature next() {
                return iterator.next();
            }

            @Override
            public void dispose() {
                // nothing to release
            }
        };
    }
}
