package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.IFeatureGeometry;

public class LegacyEllipse implements IFeatureGeometry {
    public LegacyEllipse(Rectangle a0) {  }
}
