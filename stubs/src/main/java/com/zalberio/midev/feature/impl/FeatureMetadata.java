// Stand-in for the absent framework: plain feature metadata (attribute definitions and primary key).
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.List;

/**
 * Attribute definitions with primary key metadata.
 */
public class FeatureMetadata implements IFeatureMetadata {
    private static final PrimaryKeyMetadata NO_KEY = PrimaryKeyMetadata.create(KeyType.NONE, null);

    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;

    /** Metadata of features without a key (KeyType.NONE). */
    public FeatureMetadata(AttributeDefinitionCollection attributeDefinitions) {
        m_attributeDefinitions = attributeDefinitions;
        m_primaryKeyMetadata = NO_KEY;
    }

    public FeatureMetadata(List<IAttributeDefinition> attributeDefinitions, PrimaryKeyMetadata primaryKeyMetadata) {
        m_attributeDefinitions = new AttributeDefinitionCollection(attributeDefinitions);
        m_primaryKeyMetadata = primaryKeyMetadata == null ? NO_KEY : primaryKeyMetadata;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_attributeDefinitions;
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_primaryKeyMetadata;
    }
}
