package com.zalberio.midev.unit;

public enum AngularUnit {
    DEGREE;
}
