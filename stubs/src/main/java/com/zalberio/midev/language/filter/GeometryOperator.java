package com.zalberio.midev.language.filter;

public enum GeometryOperator {
    CONTAINS, CROSSES, DISJOINT, EQUALS, INTERSECTS, INTERSECTS_ENVELOPE, ENVELOPES_INTERSECT, OVERLAPS, TOUCHES, WITHIN;
}
