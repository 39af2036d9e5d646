package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.SpatialInfo;

public class MultiPoint implements IMultiPoint {
    public MultiPoint(SpatialInfo a0, IDirectPositionList a1) {  }
    public java.util.Iterator<com.zalberio.midev.geometry.IPoint> iterator() { throw new UnsupportedOperationException(); }
}
