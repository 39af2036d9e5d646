/*
 * Holds a TAB brush: fill pattern, foreground and background colours and a transparent-background
 * flag, all fixed at construction, plus a mutable use count. Equality and hash cover only the four
 * fixed fields, so changing the use count does not move a brush between hash buckets.
 * StyleFactory.createInterior reads the getters to build a rendering interior.
 */
package com.zalberio.midev.dp.tab.map.styles;

import com.zalberio.midev.style.InvalidStyleException;

import java.awt.Color;
import java.io.Serializable;

public final class Brush implements TABStyle, Serializable

 {

    public static final short PATTERN_HOLLOW = 1;
    public static final short PATTERN_SOLID = 2;
    /**
     * A solid black brush.
     */
    public static final Brush BLACK = new Brush(java.awt.Color.BLACK, Color.WHITE, false, PATTERN_SOLID);
    /**
     * Same colours as BLACK but with the hollow pattern; AreaTABStyle's default area uses it.
     */
    public static final Brush DEFAULT_BRUSH = new Brush(java.awt.Color.BLACK, Color.WHITE, false, PATTERN_HOLLOW);

    private final short m_pattern;
    private final boolean m_bTransparentBackground;
    private final java.awt.Color m_foreground;
    private final java.awt.Color m_background;

    private int m_useCount;

    public Brush(java.awt.Color foreground, java.awt.Color background, boolean transparent, short pattern)
    {
        // Patterns from 0 to 255 inclusive are accepted, so 256 or -1 throws before any field is
        // set.
        if (pattern < 0 || pattern > 255)
            throw new InvalidStyleException("Invalid pattern specified: " + pattern + ". Must be between 0 and 255.");
        m_pattern = pattern;
        m_bTransparentBackground = transparent;
        // A null foreground or background becomes black rather than being stored; equals and
        // hashCode rely on both colours being non-null.
        m_foreground = foreground != null ? foreground : java.awt.Color.BLACK;
        m_background = background != null ? background : java.awt.Color.BLACK;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Brush brush = (Brush) o;

        if (m_bTransparentBackground != brush.m_bTransparentBackground) return false;
        if (m_pattern != brush.m_pattern) return false;
        if (!m_background.equals(brush.m_background)) return false;
        if (!m_foreground.equals(brush.m_foreground)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: with hollow pattern 1 and an opaque background, the result starts at 1 and
        // becomes 31 before the two colour hashes are folded in.
        int result = (int) m_pattern;
        result = 31 * result + (m_bTransparentBackground ? 1 : 0);
        result = 31 * result + m_foreground.hashCode();
        result = 31 * result + m_background.hashCode();
        return result;
    }

    public final StyleType getType()
    {
        return StyleType.BRUSH;
    }

    public int getPattern()
    {
        return m_pattern;
    }

    public boolean isTransparentBackground()
    {
        return m_bTransparentBackground;
    }

    public java.awt.Color getForegroundColor()
    {
        return m_foreground;
    }

    public java.awt.Color getBackgroundColor()
    {
        return m_background;
    }

    public long getUseCount() {
        return m_useCount;
    }

    public void setUseCount(int count) {
        m_useCount = count;
    }
}
