package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;

public class Rectangle implements IFeatureGeometry {
    public Rectangle(SpatialInfo a0, DirectPosition a1, DirectPosition a2) {  }
    public void setRepresentativePoint(DirectPosition a0) { throw new UnsupportedOperationException(); }
}
