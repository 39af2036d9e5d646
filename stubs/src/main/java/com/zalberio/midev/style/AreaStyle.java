// Stand-in for the absent framework: an area style made of a border line style and an interior.
package com.zalberio.midev.style;

import java.util.Objects;

/**
 * Style of areas: the border's line style and the interior fill.
 */
public class AreaStyle implements IAreaStyle {
    private final ILineStyle m_border;
    private final IInterior m_interior;

    public AreaStyle(ILineStyle border, IInterior interior) {
        m_border = border;
        m_interior = interior;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AreaStyle)) {
            return false;
        }
        AreaStyle other = (AreaStyle) obj;
        return Objects.equals(m_border, other.m_border) && Objects.equals(m_interior, other.m_interior);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_border, m_interior);
    }

    @Override
    public String toString() {
        return "AreaStyle[border=" + m_border + ", interior=" + m_interior + "]";
    }
}
