/*
 * Describes an external-file symbol by file name, optional colour, point size and a custom style
 * value, with a use count kept outside equality. Both constructors go through set, which validates
 * before assigning, so a failed check throws before any field is stored. equals delegates to
 * equivalent, which compares all four style fields, while hashCode uses only name, size and
 * colour, so symbols that differ only in custom style share a hash but stay unequal. StyleFactory
 * turns one into a bitmap point style keyed by the file name.
 */
package com.zalberio.midev.dp.tab.map.styles;

import java.awt.Color;
import java.io.Serializable;
import java.util.Objects;

public final class EFFSymbol implements TABStyle, Serializable
{
    private static final int MIN_POINT_SIZE = 0;
    private static final int MAX_POINT_SIZE = 32768;

    private String m_fileName;
    private java.awt.Color m_color;
    private int m_pointSize;           // unit is point size in the tab file
    private int m_customStyle;

    private int m_useCount;

    public EFFSymbol(String fileName, java.awt.Color color, int pointsize, int customStyle)
    {
        set(fileName, color, pointsize, customStyle);
    }

    /**
     * Copies through the getters and runs the same validation again; a null argument throws
     * NullPointerException.
     */
    public EFFSymbol(EFFSymbol bitmapSymbol)
    {
        set(bitmapSymbol.getFileName(), bitmapSymbol.getColor(), bitmapSymbol.getPointSize(), bitmapSymbol.getCustomStyle());
    }

    public StyleType getType()
    {
        return StyleType.EFFSYMBOL;
    }

    public String getFileName()
    {
        return m_fileName;
    }

    public java.awt.Color getColor()
    {
        return m_color;
    }

    /**
     * Return the pointSize of this EFFSymbol.
     */
    public int getPointSize()
    {
        return m_pointSize;
    }

    /**
     * Return the customStyle of this EFFSymbol.
     */
    public int getCustomStyle()
    {
        return m_customStyle;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof EFFSymbol))
        {
            return false;
        }

        return this.equivalent((EFFSymbol) obj);
    }

    public int hashCode()
    {
        // Example: point size 12 with a null colour adds 120 to the file name's hash.
        return m_fileName.hashCode() + (m_pointSize * 10 + (m_color != null ? m_color.hashCode() : 0) * 1000);
    }

    public boolean equivalent(EFFSymbol  bmpSymbol)
    {
        return
        m_fileName.equals(bmpSymbol.m_fileName) &&
                m_pointSize == bmpSymbol.m_pointSize &&
                m_customStyle == bmpSymbol.m_customStyle &&
                Objects.equals(m_color, bmpSymbol.m_color);
    }

    private void set(String fileName, java.awt.Color color, int pointsize, int customStyle)
    {
        // Accepts names of 1 to 31 characters, so an empty name or a 32-character name throws; a
        // null name throws NullPointerException from length().
        if (fileName.length() > 31 || fileName.length() < 1)
        {
            throw new IllegalArgumentException("Invalid filename: " + fileName + ". Filename length should be" + " >1 and <31");
        }
        // Size must be at least 1 and at most 32768; zero is rejected.
        if (pointsize <= MIN_POINT_SIZE || pointsize > MAX_POINT_SIZE)
        {
            throw new IllegalArgumentException("Invalid point size: " + pointsize + ". Value must be within range " +
                    MIN_POINT_SIZE + " and " + MAX_POINT_SIZE + ".");
        }

        m_fileName = fileName;
        m_pointSize = pointsize;
        m_color = color;
        m_customStyle = customStyle;
    }

    @Override
    public long getUseCount() {
        return m_useCount;
    }

    public void setUseCount(int count) {
        m_useCount = count;
    }

}
