// Stand-in for the absent framework: marks a feature that is valid only until its cursor moves on.
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;

/**
 * A view of a feature handed out by a transient cursor. Keep a feature with {@link #getCopy()}.
 */
public class TransientFeature extends AbstractFeature {
    private final IFeature m_feature;

    public TransientFeature(IFeature feature) {
        m_feature = feature;
    }

    @Override
    public IFeatureMetadata getMetadata() {
        return m_feature.getMetadata();
    }

    @Override
    public IKey getKey() {
        return m_feature.getKey();
    }

    @Override
    public IAttributeValue getValue(int index) {
        return m_feature.getValue(index);
    }

    @Override
    public IFeature getCopy() {
        return m_feature.getCopy();
    }
}
