package com.zalberio.midev.geometry;

import com.zalberio.midev.util.DoubleRect;

public class Envelope {
    public Envelope(DoubleRect a0, SpatialInfo a1) {  }
    public Envelope(DirectPosition a0, DirectPosition a1, SpatialInfo a2) {  }
    public Envelope getCopy() { throw new UnsupportedOperationException(); }
    public SpatialInfo getSpatialInfo() { throw new UnsupportedOperationException(); }
    public DirectPosition getLowerLeft() { throw new UnsupportedOperationException(); }
    public DirectPosition getUpperRight() { throw new UnsupportedOperationException(); }
    public double getLLX() { throw new UnsupportedOperationException(); }
    public double getLLY() { throw new UnsupportedOperationException(); }
    public double getURX() { throw new UnsupportedOperationException(); }
    public double getURY() { throw new UnsupportedOperationException(); }
}
