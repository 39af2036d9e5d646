package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IFeature;

public class MappedFeature implements IFeature {
    public MappedFeature(MappedFeatureMetadata a0, IFeature a1) {  }
}
