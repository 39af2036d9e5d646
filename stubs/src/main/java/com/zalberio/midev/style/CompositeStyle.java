// Stand-in for the absent framework: a style with separate point, line, area and text styles.
package com.zalberio.midev.style;

import java.util.Objects;

/**
 * A style holding a style per kind of part: points, lines, areas and text. Parts not set are null.
 */
public class CompositeStyle implements ICompositeStyle {
    private IPointStyle m_pointStyle;
    private ILineStyle m_lineStyle;
    private IAreaStyle m_areaStyle;
    private TextStyle m_textStyle;

    public CompositeStyle() {
    }

    public void setPointStyle(IPointStyle pointStyle) {
        m_pointStyle = pointStyle;
    }

    @Override
    public void setLineStyle(ILineStyle lineStyle) {
        m_lineStyle = lineStyle;
    }

    public void setAreaStyle(IAreaStyle areaStyle) {
        m_areaStyle = areaStyle;
    }

    @Override
    public void setTextStyle(TextStyle textStyle) {
        m_textStyle = textStyle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompositeStyle)) {
            return false;
        }
        CompositeStyle other = (CompositeStyle) obj;
        return Objects.equals(m_pointStyle, other.m_pointStyle)
                && Objects.equals(m_lineStyle, other.m_lineStyle)
                && Objects.equals(m_areaStyle, other.m_areaStyle)
                && Objects.equals(m_textStyle, other.m_textStyle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_pointStyle, m_lineStyle, m_areaStyle, m_textStyle);
    }

    @Override
    public String toString() {
        return "CompositeStyle[point=" + m_pointStyle + ", line=" + m_lineStyle
                + ", area=" + m_areaStyle + ", text=" + m_textStyle + "]";
    }
}
