// Stand-in for the absent framework: the outcome of comparing two values.
package com.zalberio.midev.feature.util;

/**
 * Result of {@link Compare}.
 */
public enum CompareResult {
    LESS_THAN, EQUAL, GREATER_THAN;
}
