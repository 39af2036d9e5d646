// Stand-in for the absent framework: the horizontal alignment of text.
package com.zalberio.midev.style;

/**
 * Horizontal alignment of text.
 */
public enum Justification {
    LEFT, CENTER, RIGHT;
}
