// Stand-in for the absent framework: a font with its colour and text effects.
package com.zalberio.midev.style;

import java.awt.Color;

/**
 * A font: family, weight, face style, decoration, effect, case, colours and shadow. Each setter
 * replaces the previous value of its property.
 */
public interface IFont {

    void setFamily(String family);

    /** Sets the colour of the text. */
    void setPaint(Color paint);

    /** Sets the colour of the text effect (halo or box). */
    void setEffectPaint(Color effectPaint);

    void setShadow(boolean shadow);

    /** Sets whether the text is drawn with expanded (double) spacing. */
    void setExpanded(boolean expanded);

    void setFontWeight(IFont.FontWeight fontWeight);

    void setFontFaceStyle(IFont.FontFaceStyle fontFaceStyle);

    void setTextDecoration(IFont.TextDecoration textDecoration);

    void setTextEffect(IFont.TextEffect textEffect);

    void setTextCase(IFont.TextCase textCase);

    public enum FontWeight { NORMAL, BOLD }

    public enum FontFaceStyle { ITALIC }

    public enum TextDecoration { UNDERLINE, STRIKEOUT }

    public enum TextEffect { HALO, BOX }

    public enum TextCase { UPPER }
}
