// Stand-in for the absent framework: units of length on paper or screen.
package com.zalberio.midev.unit;

/**
 * Paper units: screen pixels and typographic points.
 */
public enum PaperUnit {
    PIXEL, POINT;
}
