package com.zalberio.midev.unit;

public class Area {
    public Area(double a0, AreaUnit a1, ComputationType a2) {  }
}
