/*
 * Holds a font glyph style: character code, point size, two style bit fields, a foreground and
 * optional background colour, and a rotation angle, all fixed at construction, plus a mutable use
 * count left out of equality. The flag getters each test one bit of a style field, and
 * StyleFactory.createFont reads them to build the rendering font for a point symbol. Because
 * equals uses getClass, an instance of a subclass never equals a plain FontPen.
 */
package com.zalberio.midev.dp.tab.map.styles;

import com.zalberio.midev.style.InvalidStyleException;

import java.awt.Color;
import java.io.Serializable;

/**
 * Represents a combination of font and pen styles
 */
public class FontPen implements TABStyle, Serializable
{
    /**
     * Character 'D' at 12 points, no style bits, black text, no background colour, angle zero.
     */
    public static final FontPen DEFAULT_FONT_PEN = new FontPen('D', 12, 0, 0, Color.BLACK, null);

    /**
     * Masks for style1; the group below applies to style2, so the same bit value means different
     * things in each field.
     */
    public static final byte BOLD_MASK = 0x01;
    public static final byte ITALIC_MASK = 0x02;
    public static final byte UNDERLINE_MASK = 0x04;
    public static final byte BORDER_MASK = 0x10;
    public static final byte DROPSHADOW_MASK = 0x20;

    /**
     * Masks for style2; for example, style2 0x03 reports both a box and a halo.
     */
    public static final byte BOX_MASK = 0x01;
    public static final byte HALO_MASK = 0x02;
    public static final byte ALLCAPS_MASK = 0x04;
    public static final byte DBLSPACE_MASK = 0x08;

    private static final byte NULL_BYTE = 0x00;
    private final static float DEFAULT_ANGLE = 0.0f;
    private final char m_char;
    private final int m_pointSize;

    private final int m_style1;
    private final int m_style2;

    private final Color m_foreground;
    private final Color m_background;
    private final float m_angle;

    private int m_useCount;

    public FontPen(char character, int pointSize, int style1, int style2, Color foreground, Color background)
    {
        this(character, pointSize, style1, style2, foreground, background, DEFAULT_ANGLE);
    }

    public FontPen(char character, int pointSize, int style1, int style2, Color foreground, Color background, float angle)
    {
        // Point sizes 1 to 255 inclusive pass; 0 and 256 throw.
        if (pointSize <= 0 || pointSize > 255)
        {
            throw new InvalidStyleException("Invalid point size specified: " + pointSize + ". Must be greater than 0 and less than 255.");
        }
        // Only codes that fit in one byte, 0x00 to 0xFF, are accepted.
        if (character < 0 || character > 255)
        {
            throw new InvalidStyleException("Invalid character specified: " + character + ". Value must be within range 0x00 and 0xFF.");
        }
        // Background may stay null but foreground may not; equals and hashCode still guard both
        // against null.
        if (foreground == null)
        {
            throw new InvalidStyleException("Foreground must be specified.");
        }
        m_char = character;
        m_pointSize = pointSize;
        m_style1 = style1;
        m_style2 = style2;
        m_foreground = foreground;
        m_background = background;
        m_angle = angle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontPen fontPen = (FontPen) o;

        // Float.compare treats 0.0f and -0.0f as different angles and NaN as equal to itself.
        if (Float.compare(fontPen.m_angle, m_angle) != 0) return false;
        if (m_char != fontPen.m_char) return false;
        if (m_pointSize != fontPen.m_pointSize) return false;
        if (m_style1 != fontPen.m_style1) return false;
        if (m_style2 != fontPen.m_style2) return false;
        if (m_background != null ? !m_background.equals(fontPen.m_background) : fontPen.m_background != null)
            return false;
        if (m_foreground != null ? !m_foreground.equals(fontPen.m_foreground) : fontPen.m_foreground != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) m_char;
        result = 31 * result + m_pointSize;
        result = 31 * result + m_style1;
        result = 31 * result + m_style2;
        result = 31 * result + (m_foreground != null ? m_foreground.hashCode() : 0);
        result = 31 * result + (m_background != null ? m_background.hashCode() : 0);
        // An angle of 0.0f or -0.0f contributes 0; any other angle adds its raw float bits.
        result = 31 * result + (m_angle != 0.0f ? Float.floatToIntBits(m_angle) : 0);
        return result;
    }

    public char getChar()
    {
        return m_char;
    }

    public int getPointSize()
    {
        return m_pointSize;
    }

    public Color getForegroundColor()
    {
        return m_foreground;
    }

    public Color getBackgroundColor()
    {
        return m_background;
    }

    /**
     * Raw style values are exposed only to subclasses and this package; other callers use the flag
     * getters.
     */
    protected int getStyle1()
    {
        return m_style1;
    }

    protected int getStyle2()
    {
        return m_style2;
    }

    /**
     * Example: style1 0x13 has bits 0x01, 0x02 and 0x10 set, so isBold, getItalics and getBorder
     * return true and getUnderline returns false.
     */
    public boolean isBold()
    {
        return (m_style1 & BOLD_MASK) != NULL_BYTE;
    }

    public boolean getItalics()
    {
        return (m_style1 & ITALIC_MASK) != NULL_BYTE;
    }

    public boolean getUnderline()
    {
        return (m_style1 & UNDERLINE_MASK) != NULL_BYTE;
    }

    public boolean getBorder()
    {
        return (m_style1 & BORDER_MASK) != NULL_BYTE;
    }

    public boolean hasDropShadow()
    {
        return (m_style1 & DROPSHADOW_MASK) != NULL_BYTE;
    }

    public boolean getBox()
    {
        return (m_style2 & BOX_MASK) != NULL_BYTE;
    }

    public boolean hasHalo()
    {
        return (m_style2 & HALO_MASK) != NULL_BYTE;
    }

    public boolean isAllCaps()
    {
        return (m_style2 & ALLCAPS_MASK) != NULL_BYTE;
    }

    public boolean isDoubleSpace()
    {
        return (m_style2 & DBLSPACE_MASK) != NULL_BYTE;
    }

    @Override
    public StyleType getType()
    {
        return StyleType.FONTPEN;
    }

    public float getAngle() {
        return m_angle;
    }

    @Override
    public long getUseCount() {
        return m_useCount;
    }

    public void setUseCount(int count) {
        m_useCount = count;
    }
}
