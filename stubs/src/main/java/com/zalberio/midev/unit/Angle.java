package com.zalberio.midev.unit;

public class Angle {
    public Angle(double a0, AngularUnit a1) {  }
}
