package com.zalberio.midev.geometry.operations.cartesian.contains;

public class RingContainsPoint {
    public static boolean intersectLeftRay(double a0, double a1, double a2, double a3, double a4, double a5) { throw new UnsupportedOperationException(); }
}
