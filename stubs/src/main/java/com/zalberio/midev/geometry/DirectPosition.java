package com.zalberio.midev.geometry;

public class DirectPosition {
    public DirectPosition() {  }
    public DirectPosition(double a0, double a1) {  }
    public DirectPosition(double a0, double a1, double a2) {  }
    public DirectPosition(DirectPosition a0) {  }
    public double getX() { throw new UnsupportedOperationException(); }
    public double getY() { throw new UnsupportedOperationException(); }
    public double getZ() { throw new UnsupportedOperationException(); }
    public void setXY(double a0, double a1) { throw new UnsupportedOperationException(); }
    public void set(DirectPosition a0) { throw new UnsupportedOperationException(); }
    public DirectPosition getCopy() { throw new UnsupportedOperationException(); }
    public boolean equalsXY(DirectPosition a0) { throw new UnsupportedOperationException(); }
}
