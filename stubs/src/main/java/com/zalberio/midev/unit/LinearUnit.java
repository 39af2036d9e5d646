package com.zalberio.midev.unit;

public enum LinearUnit {
    METER;
    public static double convert(double a0, LinearUnit a1, LinearUnit a2) { throw new UnsupportedOperationException(); }
    public static LinearUnit getFromMapInfoProIndex(int a0) { throw new UnsupportedOperationException(); }
}
