package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IMultiCurve;
import java.util.List;
import com.zalberio.midev.geometry.SpatialInfo;

public class MultiCurve implements IMultiCurve {
    public MultiCurve(SpatialInfo a0, LineString a1) {  }
    public MultiCurve(SpatialInfo a0, List<Curve> a1) {  }
    public MultiCurve(SpatialInfo a0, List<Curve> a1, DirectPosition a2) {  }
    public java.util.Iterator<com.zalberio.midev.geometry.ICurve> iterator() { throw new UnsupportedOperationException(); }
}
