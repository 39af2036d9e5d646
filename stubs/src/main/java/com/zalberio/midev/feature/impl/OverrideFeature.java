// Stand-in for the absent framework: a feature whose values for some named attributes are replaced.
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;

import java.util.Map;
import java.util.TreeMap;

/**
 * Shows a feature with the values of the named attributes replaced. Names are matched without
 * regard to case. The replacement values are copied, so the given map can be shared.
 */
public class OverrideFeature extends AbstractFeature {
    private final IFeature m_feature;
    private final Map<String, IAttributeValue> m_overrides = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public OverrideFeature(IFeature feature, Map<String, IAttributeValue> overrides) {
        m_feature = feature;
        for (Map.Entry<String, IAttributeValue> entry : overrides.entrySet()) {
            final AllType value = new AllType();
            value.setValue(entry.getValue(), false);
            m_overrides.put(entry.getKey(), value);
        }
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
        final IAttributeValue override = m_overrides.get(getMetadata().getAttributeDefinitions().get(index).getName());
        return override != null ? override : m_feature.getValue(index);
    }

    @Override
    public IFeature getCopy() {
        return new OverrideFeature(m_feature.getCopy(), m_overrides);
    }
}
