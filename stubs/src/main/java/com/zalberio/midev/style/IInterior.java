// Stand-in for the absent framework: the fill of an area (a brush).
package com.zalberio.midev.style;

/**
 * Fill of an area: pattern, foreground and background colours. A value: equal fills are equal.
 */
public interface IInterior {
}
