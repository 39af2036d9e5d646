// Stand-in for the absent framework: an area value with its unit and computation type.
package com.zalberio.midev.unit;

/**
 * An immutable area.
 */
public class Area {
    private final double m_value;
    private final AreaUnit m_unit;
    private final ComputationType m_computationType;

    public Area(double value, AreaUnit unit, ComputationType computationType) {
        m_value = value;
        m_unit = unit;
        m_computationType = computationType;
    }

    /** @return the value in the given unit (square metres is the only unit) */
    public double getValue(AreaUnit unit) {
        return m_value;
    }

    public AreaUnit getUnit() {
        return m_unit;
    }

    public ComputationType getComputationType() {
        return m_computationType;
    }

    @Override
    public String toString() {
        return m_value + " " + m_unit;
    }
}
