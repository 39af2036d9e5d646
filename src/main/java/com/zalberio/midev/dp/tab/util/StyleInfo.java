package com.zalberio.midev.dp.tab.util;

import com.zalberio.midev.geometry.GeometryType;

/**
 * StyleInfo contains the Geometry type of a style along with count information.
 *
 *
 */
public final class StyleInfo
{
    private final GeometryType m_geometryType;
    /**
     * Starts at 0 and is only ever raised by increment().
     */
    private int m_count;

    /**
     * Construction a StyleInfo.
     *
     * @param geometryType the geometry type this style refers to
     */
    public StyleInfo(GeometryType geometryType)
    {
        m_geometryType = geometryType;
    }

    /** increment the count */
    public void increment()
    {
        m_count++;
    }

    /** @return the geometry type */
    public GeometryType getGeometryType()
    {
        return m_geometryType;
    }

    /** @return the style count */
    public int getCount()
    {
        return m_count;
    }

}
