package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureMetadata;
import java.util.List;
import com.zalberio.midev.feature.PrimaryKeyMetadata;

public class FeatureMetadata implements IFeatureMetadata {
    public FeatureMetadata(AttributeDefinitionCollection a0) {  }
    public FeatureMetadata(List<IAttributeDefinition> a0, PrimaryKeyMetadata a1) {  }
}
