package com.zalberio.midev.unit;

public enum AreaUnit {
    SQUARE_METER;
}
