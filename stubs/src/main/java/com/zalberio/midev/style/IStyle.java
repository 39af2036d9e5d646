// Stand-in for the absent framework: the common type of all rendering styles.
package com.zalberio.midev.style;

/**
 * A rendering style. Implementations are values: two styles describing the same rendering are
 * equal and have the same hash code, so styles can be counted in hash maps.
 */
public interface IStyle {
}
