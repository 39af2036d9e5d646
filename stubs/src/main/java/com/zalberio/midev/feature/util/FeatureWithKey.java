// Stand-in for the absent framework: a feature shown with a different key (for example a seamless key).
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AbstractFeature;

/**
 * Shows a feature with another key and primary key metadata; the values are those of the wrapped
 * feature.
 */
public class FeatureWithKey extends AbstractFeature {
    private final IFeature m_feature;
    private final IKey m_key;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;
    private final IFeatureMetadata m_metadata;

    public FeatureWithKey(IFeature feature, IKey key, PrimaryKeyMetadata primaryKeyMetadata) {
        m_feature = feature;
        m_key = key;
        m_primaryKeyMetadata = primaryKeyMetadata;
        m_metadata = new IFeatureMetadata() {
            @Override
            public AttributeDefinitionCollection getAttributeDefinitions() {
                return m_feature.getMetadata().getAttributeDefinitions();
            }

            @Override
            public PrimaryKeyMetadata getPrimaryKeyMetadata() {
                return m_primaryKeyMetadata;
            }
        };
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
        return m_feature.getValue(index);
    }

    @Override
    public IFeature getCopy() {
        return new FeatureWithKey(m_feature.getCopy(), m_key, m_primaryKeyMetadata);
    }
}
