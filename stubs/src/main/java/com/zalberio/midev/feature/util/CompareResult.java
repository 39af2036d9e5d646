package com.zalberio.midev.feature.util;

public enum CompareResult {
    LESS_THAN, EQUAL, GREATER_THAN;
}
