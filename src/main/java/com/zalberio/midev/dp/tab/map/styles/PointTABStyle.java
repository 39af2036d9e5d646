/*
 * Pairs a point style for rendering with a use count, as one immutable TABStyle entry of type
 * POINT. Equality and hash depend on the wrapped point style alone, so the count never affects
 * comparison, and a null style equals only another null style.
 */
package com.zalberio.midev.dp.tab.map.styles;

import com.zalberio.midev.style.IPointStyle;

import java.awt.Color;

public final class PointTABStyle implements TABStyle
{
    /**
     * Built at class load as a single font symbol from character '#', size 12 and black, with a
     * count of zero.
     */
    public static final PointTABStyle DEFAULT_POINT_STYLE = new PointTABStyle(StyleFactory.createPointStyle(new Symbol('#', 12, Color.black)), 0L);

    private final IPointStyle m_pointStyle;
    private final long m_useCount;

    public PointTABStyle(IPointStyle pointStyle, long useCount)
    {
        m_pointStyle = pointStyle;
        m_useCount = useCount;
    }

    @Override
    public StyleType getType()
    {
        return StyleType.POINT;
    }

    @Override
    public long getUseCount()
    {
        return m_useCount;
    }

    public IPointStyle getPointStyle()
    {
        return m_pointStyle;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PointTABStyle that = (PointTABStyle) o;

        return m_pointStyle != null ? m_pointStyle.equals(that.m_pointStyle) : that.m_pointStyle == null;
    }

    @Override
    public int hashCode()
    {
        return m_pointStyle != null ? m_pointStyle.hashCode() : 0;
    }
}
