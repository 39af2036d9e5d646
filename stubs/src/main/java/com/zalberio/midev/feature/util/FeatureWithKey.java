package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.PrimaryKeyMetadata;

public class FeatureWithKey implements IFeature {
    public FeatureWithKey(IFeature a0, IKey a1, PrimaryKeyMetadata a2) {  }
}
