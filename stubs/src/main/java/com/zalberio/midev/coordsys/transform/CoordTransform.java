package com.zalberio.midev.coordsys.transform;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.util.DoubleRect;

public class CoordTransform {
    public DirectPosition transform(DirectPosition a0, DirectPosition a1) { throw new UnsupportedOperationException(); }
    public DoubleRect transform(DoubleRect a0) { throw new UnsupportedOperationException(); }
}
