// Stand-in for the absent framework: a font with its size, colours, opacity and text effects.
package com.zalberio.midev.style;

import java.awt.Color;
import java.util.Objects;

/**
 * A font. Properties not set are null (or 0 / false). A value: fonts with the same properties
 * are equal.
 */
public class FontImpl implements IFont {
    private String m_family;
    private int m_size;
    private Color m_paint;
    private int m_opacity;
    private Color m_effectPaint;
    private int m_effectOpacity;
    private boolean m_shadow;
    private boolean m_expanded;
    private FontWeight m_fontWeight;
    private FontFaceStyle m_fontFaceStyle;
    private TextDecoration m_textDecoration;
    private TextEffect m_textEffect;
    private TextCase m_textCase;

    public FontImpl() {
    }

    /** Sets the size in points. */
    public void setSize(int size) {
        m_size = size;
    }

    /** Sets the opacity of the text. */
    public void setOpacity(int opacity) {
        m_opacity = opacity;
    }

    /** Sets the opacity of the text effect. */
    public void setEffectOpacity(int effectOpacity) {
        m_effectOpacity = effectOpacity;
    }

    @Override
    public void setFamily(String family) {
        m_family = family;
    }

    @Override
    public void setPaint(Color paint) {
        m_paint = paint;
    }

    @Override
    public void setEffectPaint(Color effectPaint) {
        m_effectPaint = effectPaint;
    }

    @Override
    public void setShadow(boolean shadow) {
        m_shadow = shadow;
    }

    @Override
    public void setExpanded(boolean expanded) {
        m_expanded = expanded;
    }

    @Override
    public void setFontWeight(FontWeight fontWeight) {
        m_fontWeight = fontWeight;
    }

    @Override
    public void setFontFaceStyle(FontFaceStyle fontFaceStyle) {
        m_fontFaceStyle = fontFaceStyle;
    }

    @Override
    public void setTextDecoration(TextDecoration textDecoration) {
        m_textDecoration = textDecoration;
    }

    @Override
    public void setTextEffect(TextEffect textEffect) {
        m_textEffect = textEffect;
    }

    @Override
    public void setTextCase(TextCase textCase) {
        m_textCase = textCase;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FontImpl)) {
            return false;
        }
        FontImpl other = (FontImpl) obj;
        return m_size == other.m_size
                && m_opacity == other.m_opacity
                && m_effectOpacity == other.m_effectOpacity
                && m_shadow == other.m_shadow
                && m_expanded == other.m_expanded
                && Objects.equals(m_family, other.m_family)
                && Objects.equals(m_paint, other.m_paint)
                && Objects.equals(m_effectPaint, other.m_effectPaint)
                && m_fontWeight == other.m_fontWeight
                && m_fontFaceStyle == other.m_fontFaceStyle
                && m_textDecoration == other.m_textDecoration
                && m_textEffect == other.m_textEffect
                && m_textCase == other.m_textCase;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_family, m_size, m_paint, m_opacity, m_effectPaint, m_effectOpacity, m_shadow,
                m_expanded, m_fontWeight, m_fontFaceStyle, m_textDecoration, m_textEffect, m_textCase);
    }

    @Override
    public String toString() {
        return "Font[family=" + m_family + ", size=" + m_size + ", paint=" + m_paint
                + ", opacity=" + m_opacity + ", effectPaint=" + m_effectPaint
                + ", effectOpacity=" + m_effectOpacity + ", shadow=" + m_shadow
                + ", expanded=" + m_expanded + ", weight=" + m_fontWeight + ", face=" + m_fontFaceStyle
                + ", decoration=" + m_textDecoration + ", effect=" + m_textEffect + ", case=" + m_textCase + "]";
    }
}
