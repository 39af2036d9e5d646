package com.zalberio.midev.dp.tab.map.styles;

import com.zalberio.midev.style.InvalidStyleException;

import java.io.Serializable;

/**
 * Font name as stored in a tab file; only the name takes part in equality.
 */
public final class Font implements TABStyle, Serializable
{
    /**
     * MapInfo 3.0 Compatible font name
     */
    public static final Font MAPINFO_30COMPATIBLE = new Font("MapInfo 3.0 Compatible");
    public static final Font DEFAULT_FONT = MAPINFO_30COMPATIBLE;

    private final String m_name;
    private long m_useCount;

    public Font(String name)
    {
        // A null name is allowed and skips the length check, but equals and hashCode will then
        // throw NullPointerException.
        if (name != null)
        {
            // Names of up to 32 characters are accepted.
            if (name.length() > 32)
            {
                throw new InvalidStyleException("Fonts with names longer then 32 characters cannot be saved to a tab file.");
            }
        }
        m_name = name;
    }

    /**
     * Compares two Font objects for equality.
     * Returns true if the objects contain equivalent values,
     * or false if they don't.  Overrides method in Object class.
     *
     * @param o Font Object to be compared with this.
     * @return boolean
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Font font = (Font) o;

        // The use count is not compared.
        if (!m_name.equals(font.m_name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return m_name.hashCode();
    }

    public final StyleType getType()
    {
        return StyleType.FONT;
    }

    public String getName()
    {
        return m_name;
    }

    @Override
    public long getUseCount() {
        return m_useCount;
    }

    public void setUseCount(long count) {
        m_useCount = count;
    }
}
