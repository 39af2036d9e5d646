// Stand-in for the absent framework: the style of text (its font).
package com.zalberio.midev.style;

import java.util.Objects;

/**
 * Style of text: the font it is drawn with.
 */
public class TextStyle implements IStyle {
    private IFont m_font;

    public TextStyle() {
    }

    public void setFont(IFont font) {
        m_font = font;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof TextStyle && Objects.equals(m_font, ((TextStyle) obj).m_font);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_font);
    }

    @Override
    public String toString() {
        return "TextStyle[font=" + m_font + "]";
    }
}
