package com.zalberio.midev.geometry.operations.cartesian.intersects;

public class PointOnLine {
    public static boolean pointOnLine(double a0, double a1, double a2, double a3, double a4, double a5, double a6) { throw new UnsupportedOperationException(); }
}
