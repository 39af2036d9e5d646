package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.geometry.IFeatureGeometry;

public class AllType implements IAttributeValue {
    public AllType() {  }
    public AllType(boolean a0) {  }
    public AllType(double a0) {  }
    public AllType(IFeatureGeometry a0) {  }
}
