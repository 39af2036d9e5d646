package com.zalberio.midev.util;

import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;

public class DoubleRect {
    public DoubleRect() {  }
    public DoubleRect(double a0, double a1, double a2, double a3) {  }
    public DoubleRect(DirectPosition a0, DirectPosition a1) {  }
    public DoubleRect(DoubleRect a0) {  }
    public void initBounds() { throw new UnsupportedOperationException(); }
    public void merge(DoubleRect a0) { throw new UnsupportedOperationException(); }
    public double getMinX() { throw new UnsupportedOperationException(); }
    public double getMinY() { throw new UnsupportedOperationException(); }
    public double getMaxX() { throw new UnsupportedOperationException(); }
    public double getMaxY() { throw new UnsupportedOperationException(); }
    public void setMinX(double a0) { throw new UnsupportedOperationException(); }
    public double width() { throw new UnsupportedOperationException(); }
    public double height() { throw new UnsupportedOperationException(); }
    public DirectPosition center() { throw new UnsupportedOperationException(); }
    public boolean contains(DirectPosition a0) { throw new UnsupportedOperationException(); }
    public boolean intersects(DoubleRect a0) { throw new UnsupportedOperationException(); }
    public boolean intersects(double a0, double a1) { throw new UnsupportedOperationException(); }
    public DoubleRect getCopy(AffineTransform a0) { throw new UnsupportedOperationException(); }
}
