package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.feature.IFeatureMetadata;

public class MappedFeatureMetadata implements IFeatureMetadata {
    public MappedFeatureMetadata(IAttributeDefinitionFilter a0, IFeatureMetadata a1) {  }
}
