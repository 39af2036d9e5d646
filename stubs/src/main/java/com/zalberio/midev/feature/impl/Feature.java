package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;

public class Feature implements IFeature {
    public Feature(IFeatureMetadata a0, IKey a1) {  }
}
