// Stand-in for the absent framework: a symbol drawn at a point.
package com.zalberio.midev.style;

/**
 * A symbol of a point style. A value: equal symbols are equal.
 */
public interface ISymbol {
}
