package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureMetadata;

public class FeatureCollection implements IFeatureCollection {
    public FeatureCollection(IFeatureMetadata a0) {  }
}
