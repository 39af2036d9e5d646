/*
 * Pairs an area style for rendering with a use count, as one immutable TABStyle entry of type
 * AREA. Equality and hash come from the wrapped area style alone, so entries with different counts
 * compare equal, and a null style equals only another null style.
 */
package com.zalberio.midev.dp.tab.map.styles;

import com.zalberio.midev.style.IAreaStyle;

public final class AreaTABStyle implements TABStyle
{
    /**
     * Built at class load from the one-pixel solid black default pen and the hollow default brush,
     * with a count of zero.
     */
    public static final AreaTABStyle DEFAULT_AREA_STYLE = new AreaTABStyle(StyleFactory.createAreaStyle(Pen.DEFAULT_PEN, Brush.DEFAULT_BRUSH), 0);

    private final IAreaStyle m_areaStyle;
    private final long m_useCount;

    public AreaTABStyle(IAreaStyle areaStyle, long useCount)
    {
        m_areaStyle = areaStyle;
        m_useCount = useCount;
    }

    @Override
    public StyleType getType()
    {
        return StyleType.AREA;
    }

    @Override
    public long getUseCount()
    {
        return m_useCount;
    }

    public IAreaStyle getAreaStyle()
    {
        return m_areaStyle;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AreaTABStyle that = (AreaTABStyle) o;

        return m_areaStyle != null ? m_areaStyle.equals(that.m_areaStyle) : that.m_areaStyle == null;
    }

    @Override
    public int hashCode()
    {
        return m_areaStyle != null ? m_areaStyle.hashCode() : 0;
    }
}
