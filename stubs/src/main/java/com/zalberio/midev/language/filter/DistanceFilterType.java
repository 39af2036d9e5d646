// Stand-in for the absent framework: how a NearestFilter's maximum distance is applied.
package com.zalberio.midev.language.filter;

/**
 * How the maximum distance of a {@link NearestFilter} selects candidates. A filter without a
 * type ({@code null}) keeps candidates whose distance is at most the maximum distance.
 */
public enum DistanceFilterType {
    /** Candidates whose envelope meets the search envelope grown by the maximum distance. */
    ENVELOPES_INTERSECT,
    /** Candidates that lie entirely beyond the maximum distance. */
    ENTIRELY_BEYOND;
}
