// Stand-in for the absent framework: a feature with extra attributes appended after those of another feature.
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.impl.AbstractFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.FeatureMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a feature followed by extra attributes (for example computed distances). The extra values
 * are held here; the others are read from the wrapped feature.
 */
public class AppendableFeature extends AbstractFeature {
    private final IFeature m_feature;
    private final List<IAttributeDefinition> m_extraDefinitions;
    private final List<IAttributeValue> m_extraValues;
    private final IFeatureMetadata m_metadata;
    private final int m_baseSize;

    public AppendableFeature(IFeature feature, List<IAttributeDefinition> extraDefinitions, List<IAttributeValue> extraValues) {
        if (extraDefinitions.size() != extraValues.size()) {
            throw new IllegalArgumentException("Expected " + extraDefinitions.size() + " values, got " + extraValues.size());
        }
        m_feature = feature;
        m_extraDefinitions = extraDefinitions;
        m_extraValues = extraValues;
        final IFeatureMetadata baseMetadata = feature.getMetadata();
        final List<IAttributeDefinition> definitions = baseMetadata.getAttributeDefinitions().toList();
        m_baseSize = definitions.size();
        definitions.addAll(extraDefinitions);
        m_metadata = new FeatureMetadata(definitions, baseMetadata.getPrimaryKeyMetadata());
    }

    @Override
    public IFeatureMetadata getMetadata() {
        return m_metadata;
    }

    @Override
    public IKey getKey() {
        return m_feature.getKey();
    }

    @Override
    public IAttributeValue getValue(int index) {
        return index < m_baseSize ? m_feature.getValue(index) : m_extraValues.get(index - m_baseSize);
    }

    @Override
    public IFeature getCopy() {
        final List<IAttributeValue> values = new ArrayList<>(m_extraValues.size());
        for (IAttributeValue value : m_extraValues) {
            final AllType copy = new AllType();
            copy.setValue(value, false);
            values.add(copy);
        }
        return new AppendableFeature(m_feature.getCopy(), m_extraDefinitions, values);
    }
}
