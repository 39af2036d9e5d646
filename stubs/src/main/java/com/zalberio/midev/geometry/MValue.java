package com.zalberio.midev.geometry;

public class MValue {
    public MValue(double a0) {  }
}
