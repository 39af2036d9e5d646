// Stand-in for the absent framework: the spatial predicates a GeometryJoinFilter can test.
package com.zalberio.midev.language.filter;

/**
 * Spatial predicate between the left and right geometry of a join ({@code left OP right}).
 * INTERSECTS_ENVELOPE and ENVELOPES_INTERSECT compare bounding rectangles rather than shapes.
 */
public enum GeometryOperator {
    CONTAINS, CROSSES, DISJOINT, EQUALS, INTERSECTS, INTERSECTS_ENVELOPE, ENVELOPES_INTERSECT, OVERLAPS, TOUCHES, WITHIN;
}
