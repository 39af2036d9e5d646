// Stand-in for the absent framework: says that a table supports distance-to-edge searches.
package com.zalberio.midev.language.filter.DistanceToEdge;

/**
 * Present in the filter capabilities when the table runs {@link DistanceToEdgeFilter}s.
 */
public class DistanceToEdgeFilterCapability {
    public DistanceToEdgeFilterCapability() {
    }
}
