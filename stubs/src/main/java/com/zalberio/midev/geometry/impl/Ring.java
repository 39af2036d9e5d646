package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.SpatialInfo;

public class Ring implements IRing {
    public Ring(SpatialInfo a0, LineString a1) {  }
    public java.util.Iterator<com.zalberio.midev.geometry.ICurveSegment> iterator() { throw new UnsupportedOperationException(); }
}
