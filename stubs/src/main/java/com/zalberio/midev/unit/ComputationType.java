package com.zalberio.midev.unit;

public enum ComputationType {
    CARTESIAN, SPHERICAL;
}
