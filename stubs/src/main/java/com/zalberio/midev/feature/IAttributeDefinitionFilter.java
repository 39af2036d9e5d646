package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

public interface IAttributeDefinitionFilter {
    default AttributeDefinitionCollection getAttributeDefinitionCollection() { throw new UnsupportedOperationException(); }
}
