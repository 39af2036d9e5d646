package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;

public abstract class FeatureGeometry implements IFeatureGeometry {
    public FeatureGeometry(SpatialInfo a0) {  }
    public SpatialInfo getSpatialInfo() { throw new UnsupportedOperationException(); }
    public CoordSys getCoordSys() { throw new UnsupportedOperationException(); }
    public boolean isTransient() { throw new UnsupportedOperationException(); }
}
