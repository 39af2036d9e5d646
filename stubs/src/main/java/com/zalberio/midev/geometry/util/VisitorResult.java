package com.zalberio.midev.geometry.util;

public enum VisitorResult {
    CONTINUE, STOP;
}
