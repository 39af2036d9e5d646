// Stand-in for the absent framework: a feature that holds its own attribute values.
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;

/**
 * A feature with one value per attribute of its metadata; every value starts null.
 */
public class Feature extends AbstractFeature {
    private final IFeatureMetadata m_metadata;
    private final IKey m_key;
    private final AllType[] m_values;

    public Feature(IFeatureMetadata metadata, IKey key) {
        m_metadata = metadata;
        m_key = key;
        m_values = new AllType[metadata.getAttributeDefinitions().size()];
        for (int i = 0; i < m_values.length; i++) {
            m_values[i] = new AllType();
        }
    }

    @Override
    public IFeatureMetadata getMetadata() {
        return m_metadata;
    }

    @Override
    public IKey getKey() {
        return m_key;
    }

    @Override
    public IAttributeValue getValue(int index) {
        return m_values[index];
    }

    /** A feature with the same metadata and key and copies of the values. */
    @Override
    public IFeature getCopy() {
        final Feature copy = new Feature(m_metadata, m_key);
        for (int i = 0; i < m_values.length; i++) {
            copy.m_values[i].setValue(m_values[i], false);
        }
        return copy;
    }
}
