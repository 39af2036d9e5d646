package com.zalberio.midev.language.filter;

public enum DistanceFilterType {
    ENVELOPES_INTERSECT, ENTIRELY_BEYOND;
}
