// Stand-in for the absent framework: the style of a point (its symbols).
package com.zalberio.midev.style;

/**
 * Style of points: the symbols drawn at the point.
 */
public interface IPointStyle extends IStyle {
}
