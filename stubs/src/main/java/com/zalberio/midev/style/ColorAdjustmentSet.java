// Stand-in for the absent framework: the colour changes applied to a bitmap symbol's image.
package com.zalberio.midev.style;

import java.awt.Color;
import java.util.Objects;

/**
 * Colour changes applied to an image when it is drawn as a symbol: pixels of one colour made
 * transparent, and the other pixels painted in one colour. Either may be null (not applied).
 */
public class ColorAdjustmentSet {
    private final Color m_transparentColor;
    private final Color m_replacementColor;

    /**
     * @param transparentColor pixels of this colour are drawn transparent, or null
     * @param replacementColor the other pixels are drawn in this colour, or null
     */
    public ColorAdjustmentSet(Color transparentColor, Color replacementColor) {
        m_transparentColor = transparentColor;
        m_replacementColor = replacementColor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColorAdjustmentSet)) {
            return false;
        }
        ColorAdjustmentSet other = (ColorAdjustmentSet) obj;
        return Objects.equals(m_transparentColor, other.m_transparentColor)
                && Objects.equals(m_replacementColor, other.m_replacementColor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_transparentColor, m_replacementColor);
    }

    @Override
    public String toString() {
        return "ColorAdjustmentSet[transparent=" + m_transparentColor + ", replacement=" + m_replacementColor + "]";
    }
}
