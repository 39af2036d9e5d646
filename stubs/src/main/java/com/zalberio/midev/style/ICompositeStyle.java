// Stand-in for the absent framework: a style made of styles for several kinds of geometry.
package com.zalberio.midev.style;

/**
 * A style holding separate styles for the parts of a geometry (lines, text, and so on).
 */
public interface ICompositeStyle extends IStyle {

    /** Sets the style of lines. */
    void setLineStyle(ILineStyle lineStyle);

    /** Sets the style of text. */
    void setTextStyle(TextStyle textStyle);
}
