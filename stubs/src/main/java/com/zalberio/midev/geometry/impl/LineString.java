package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.SpatialInfo;

public class LineString implements ICurveSegment {
    public LineString(SpatialInfo a0, IDirectPositionList a1) {  }
    public LineString(SpatialInfo a0, IDirectPositionList a1, Envelope a2) {  }
    public SpatialInfo getSpatialInfo() { throw new UnsupportedOperationException(); }
}
