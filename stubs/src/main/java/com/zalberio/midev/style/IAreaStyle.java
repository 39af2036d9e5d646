// Stand-in for the absent framework: the style of an area (a border and an interior).
package com.zalberio.midev.style;

/**
 * Style of areas: a border line style and an interior fill.
 */
public interface IAreaStyle extends IStyle {
}
