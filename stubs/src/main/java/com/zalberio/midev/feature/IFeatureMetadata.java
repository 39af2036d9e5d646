package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

public interface IFeatureMetadata {
    default AttributeDefinitionCollection getAttributeDefinitions() { throw new UnsupportedOperationException(); }
    default PrimaryKeyMetadata getPrimaryKeyMetadata() { throw new UnsupportedOperationException(); }
}
