// Stand-in for the absent framework: a point symbol that is a character of a font.
package com.zalberio.midev.style;

/**
 * A symbol drawn as one character of a font, possibly rotated.
 */
public interface IFontSymbol extends ISymbol {
}
