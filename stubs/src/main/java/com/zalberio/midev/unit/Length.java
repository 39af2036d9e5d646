package com.zalberio.midev.unit;

public class Length {
    public Length(double a0, LinearUnit a1) {  }
    public Length(double a0, LinearUnit a1, ComputationType a2) {  }
    public double getValue(LinearUnit a0) { throw new UnsupportedOperationException(); }
}
