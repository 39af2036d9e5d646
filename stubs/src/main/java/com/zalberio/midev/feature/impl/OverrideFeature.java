package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import java.util.Map;

public class OverrideFeature implements IFeature {
    public OverrideFeature(IFeature a0, Map<String,IAttributeValue> a1) {  }
}
