package com.zalberio.midev.dp.tab.map.styles;

import com.zalberio.midev.style.InvalidStyleException;

import java.awt.Color;
import java.io.Serializable;

/**
 * Immutable symbol style apart from its use count, which is excluded from equals and hashCode so
 * symbols compare by appearance only.
 */
public final class Symbol
implements TABStyle, Serializable
{
    private static final float DEFAULT_ANGLE = 0.0f;

    private static final int MIN_POINT_SIZE = 0;
    private static final int MAX_POINT_SIZE = 32768;


    /**
     * Character 33 at 8 points, black, unrotated; built through the validating constructor like
     * any other symbol.
     */
    public static final Symbol DEFAULT_SYMBOL = new Symbol((char) 33, 8, Color.BLACK, DEFAULT_ANGLE);


    private final char m_char;

    /** The point size. */
    private final int m_pointSize;

    private final Color m_color;

    private final float m_angle;

    /**
     * Mutable and unsynchronised; the only field that changes after construction.
     */
    private long m_useCount; 


    /**
     * Constructor with the glyph, point size and colour parameters default to an angle of 0.
     */
    public Symbol(char c, int pointSize, Color color)
    {
        this(c,pointSize,color,DEFAULT_ANGLE);
    }

    /**
     * Constructor with the specified point size and colour.
     *
     * @param c the character glyph code.
     * @param pointSize the point size.
     * @param color the colour.
     * @param angle the angle (in degrees) to rotate the symbol glyph.
     *
     * @throws InvalidStyleException if invalid symbol character or point size specified.
     */
    public Symbol(char c, int pointSize, Color color, float angle)
    {

        // TODO: Can we check that the symbol is a supported superfont character?
        if (!(c >= 0 && c <= 255))
        {
            // Char is unsigned, so the c >= 0 test always holds and only the upper bound of 255
            // can fail.
            throw new InvalidStyleException("Invalid character specified: "+ c +". Value must be within range 0x00 and 0xFF.");
        }

        // The lower bound is exclusive and the upper inclusive: 1 through 32768 are accepted, 0 is
        // rejected.
        if (!(pointSize > MIN_POINT_SIZE && pointSize <= MAX_POINT_SIZE))
        {
            throw new InvalidStyleException("Invalid point size specified: " + pointSize + ". Value must be within range "+MIN_POINT_SIZE+" and "+MAX_POINT_SIZE+".");
        }

        m_char = c;
        m_pointSize = pointSize;
        // A null colour is stored as given; equals and hashCode treat it as a value of its own.
        m_color = color;
        m_angle = angle;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Symbol symbol = (Symbol) o;

        // Float.compare is used instead of == so that NaN angles compare equal and -0.0f differs
        // from 0.0f.
        if (Float.compare(symbol.m_angle, m_angle) != 0) return false;
        if (m_char != symbol.m_char) return false;
        if (m_pointSize != symbol.m_pointSize) return false;
        if (m_color != null ? !m_color.equals(symbol.m_color) : symbol.m_color != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = (int) m_char;
        result = 31 * result + m_pointSize;
        result = 31 * result + (m_color != null ? m_color.hashCode() : 0);
        // Both 0.0f and -0.0f hash to 0, which keeps equal objects' hashes equal even though
        // equals tells them apart.
        result = 31 * result + (m_angle != 0.0f ? Float.floatToIntBits(m_angle) : 0);
        return result;
    }

    /**
     * Gets the character glyph code.
     * @return the character glyph code.
     */
    public char getChar()
    {
        return m_char;
    }

    /**
     * Gets the angle in degrees.
     * @return the angle in degrees.
     */
    public float getAngle()
    {
        return m_angle;
    }

    /**
     * Gets the point size.
     * @return the point size.
     */
    public int getPointSize()
    {
        return m_pointSize;
    }


    /**
     * Gets the colour.
     * @return the colour.
     */
    public Color getColor()
    {
        return m_color;
    }


    @Override
    public final StyleType getType()
    {
        return StyleType.SYMBOL;
    }


    @Override
    public long getUseCount()
    {
        return m_useCount;
    }


    public void setUseCount(long newUseCount)
    {
        m_useCount = newUseCount;
    }

}
