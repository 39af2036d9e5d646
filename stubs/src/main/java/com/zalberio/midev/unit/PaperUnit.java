package com.zalberio.midev.unit;

public enum PaperUnit {
    PIXEL, POINT;
}
