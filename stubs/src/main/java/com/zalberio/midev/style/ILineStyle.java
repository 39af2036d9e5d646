// Stand-in for the absent framework: the style of a line (a pen).
package com.zalberio.midev.style;

/**
 * Style of lines and borders: pattern, width and colour.
 */
public interface ILineStyle extends IStyle {
}
