/*
 * Describes a TAB line pen: width, pattern code, colour and whether the width is in pixels or
 * points, all fixed at construction, plus a mutable use count left out of equality. The two public
 * constructors differ only in width type, which picks the unit, and both hand off to one private
 * constructor that validates pattern and width. Equality and hash compare the pattern only through
 * its low seven bits and treat all hollow pens of the same unit as one pen.
 * StyleFactory.createLineStyle turns a pen into a rendering line style in the matching paper unit.
 */
package com.zalberio.midev.dp.tab.map.styles;

import com.zalberio.midev.style.InvalidStyleException;

import java.awt.Color;
import java.io.Serializable;

public final class Pen implements TABStyle, Serializable
{

    public static final short PATTERN_HOLLOW = 1;
    public static final short PATTERN_SOLID = 2;
    /**
     * Masks a pattern down to its low seven bits, so 129 (0x81) and 1 both give index 1.
     */
    public static final int PEN_PATTERN_INDEX = 127;
    private static final float MAX_POINT_WIDTH = 203.7f;//Max width in points
    private static final int MAX_PIXEL_WIDTH = 7;
    public static final Pen BLACK = new Pen(1, PATTERN_SOLID, Color.black);
    /**
     * The int width 0 selects pixel units; hollow is the pattern code that allows a zero width.
     */
    public static final Pen HOLLOW = new Pen(0, PATTERN_HOLLOW, Color.black);

    public static final Pen DEFAULT_PEN = BLACK;

    private final float m_width;
    private final short m_pattern;
    private final java.awt.Color m_color;
    private final boolean m_bIsPixel;
    private long m_useCount;

    public Pen(float width, int pattern, java.awt.Color color)
    {
        this(width, false, pattern, color);
    }

    /**
     * An int width means pixels, capped at 7; a float width means points, capped at 203.7. Pen(8,
     * ...) throws, while Pen(8f, ...) builds an 8-point pen.
     */
    public Pen(int width, int pattern, java.awt.Color color)
    {
        this((float) width, true, pattern, color);
    }

    private Pen(float width, boolean isPixel, int pattern, java.awt.Color color)
    {
        if (pattern < 0 || pattern > 255)
            throw new InvalidStyleException("Invalid pattern specified: " + pattern + ". Must be between 0 and 255.");
        boolean bWidthTooSmall;
        // Only the raw code 1 may have width zero; code 129 masks to hollow in equals but still
        // needs a positive width here.
        if (pattern == PATTERN_HOLLOW)
        {
            bWidthTooSmall = width < 0;
        }
        else
        {
            bWidthTooSmall = width <= 0;
        }
        boolean bWidthTooBig = width > (isPixel ? MAX_PIXEL_WIDTH : MAX_POINT_WIDTH);
        if (bWidthTooSmall || bWidthTooBig)
        {
            if (pattern == PATTERN_HOLLOW)
            {
                throw new InvalidStyleException("Invalid width specified: " + width + ". Must be greater than or equal to 0 and less than " + (isPixel ? MAX_PIXEL_WIDTH : MAX_POINT_WIDTH));
            }
            else
            {
                throw new InvalidStyleException("Invalid width specified: " + width + ". Must be greater than 0 and less than " + (isPixel ? MAX_PIXEL_WIDTH : MAX_POINT_WIDTH));
            }
        }
        m_width = width;
        m_pattern = (short) Math.min(pattern, 0xff);
        m_color = color != null ? color : Color.BLACK;
        m_bIsPixel = isPixel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Pen pen = (Pen) o;

        if (m_bIsPixel != pen.m_bIsPixel) return false;
        if (getPenIndex(m_pattern) == getPenIndex(pen.m_pattern))
        {
            // Two hollow pens are equal whatever their width and colour, so hashCode leaves those
            // out for them.
            if (getPenIndex(m_pattern) == PATTERN_HOLLOW)
            {
                // we have HOLLOW pen; width is irrelevant
                return true;
            }
            else
            {
                return m_width == pen.m_width && m_color.equals(pen.m_color);
            }
        }
        else
        {
            return false;
        }
    }

    private int getPenIndex(int pattern)
    {
        return PEN_PATTERN_INDEX & pattern;
    }

    @Override
    public int hashCode() {
        // Every hollow pen hashes to 31 in points or 32 in pixels, matching equals, which ignores
        // their width and colour.
        if (getPenIndex(m_pattern) == PATTERN_HOLLOW) return 31 * PATTERN_HOLLOW + (m_bIsPixel ? 1 : 0);
        // Non-hollow pens combine width bits, masked pattern, colour and unit; widths 0.0f and
        // -0.0f both hash to 0, in line with equals, where == treats them as equal.
        int result = (m_width != +0.0f ? Float.floatToIntBits(m_width) : 0);
        result = 31 * result + (m_pattern & PEN_PATTERN_INDEX);
        result = 31 * result + m_color.hashCode();
        result = 31 * result + (m_bIsPixel ? 1 : 0);
        return result;
    }

    public final StyleType getType()
    {
        return StyleType.PEN;
    }

    public int getPattern()
    {
        return m_pattern;
    }

    public float getWidth()
    {
        return m_width;
    }

    public boolean isPixel()
    {
        return m_bIsPixel;
    }

    public java.awt.Color getColor()
    {
        return m_color;
    }

    @Override
    public long getUseCount() {
        return m_useCount;
    }

    public void setUseCount(long count) {
        m_useCount = count;
    }
}
