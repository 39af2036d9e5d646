// Stand-in for the absent framework: an area value with its unit and computation type.
package com.zalberio.midev.unit;

/**
 * An immutable area.
 */
public class Area {
    private final double m_value;
    private final AreaUnit m_unit;

    /**
     * @param computationType how the area was computed (not kept: nothing asks for it)
     */
    public Area(double value, AreaUnit unit, ComputationType computationType) {
        m_value = value;
        m_unit = unit;
    }

    @Override
    public String toString() {
        return m_value + " " + m_unit;
    }
}
