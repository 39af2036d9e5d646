package com.zalberio.midev.geometry;

public class AffineTransform {
    public static AffineTransform getRowFirstInstance(double a0, double a1, double a2, double a3) { throw new UnsupportedOperationException(); }
    public static AffineTransform getRowFirstInstance(double a0, double a1, double a2, double a3, double a4, double a5) { throw new UnsupportedOperationException(); }
    public AffineTransform createInverse() { throw new UnsupportedOperationException(); }
    public DirectPosition transform(DirectPosition a0, DirectPosition a1) { throw new UnsupportedOperationException(); }
    public boolean isIdentity() { throw new UnsupportedOperationException(); }
    public double getScaleX() { throw new UnsupportedOperationException(); }
    public double getScaleY() { throw new UnsupportedOperationException(); }
    public double getTranslateX() { throw new UnsupportedOperationException(); }
    public double getTranslateY() { throw new UnsupportedOperationException(); }
}
