// Stand-in for the absent framework: a feature projected through an attribute definition filter (select lists, aliases).
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.impl.AbstractFeature;

/**
 * Shows the attributes of a feature as the mapped metadata describes them (renamed, reordered or
 * with some left out). The values are those of the wrapped feature.
 */
public class MappedFeature extends AbstractFeature {
    private final MappedFeatureMetadata m_metadata;
    private final IFeature m_feature;
    private final int[] m_sourceIndexes;

    public MappedFeature(MappedFeatureMetadata metadata, IFeature feature) {
        m_metadata = metadata;
        m_feature = feature;
        m_sourceIndexes = metadata.getSourceIndexes(feature.getMetadata().getAttributeDefinitions());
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
        return m_feature.getValue(m_sourceIndexes[index]);
    }

    @Override
    public IFeature getCopy() {
        return new MappedFeature(m_metadata, m_feature.getCopy());
    }
}
