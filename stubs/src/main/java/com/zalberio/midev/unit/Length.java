// Stand-in for the absent framework: a distance value with its linear unit and computation type.
package com.zalberio.midev.unit;

/**
 * An immutable length.
 */
public class Length {
    private final double m_value;
    private final LinearUnit m_unit;
    private final ComputationType m_computationType;

    public Length(double value, LinearUnit unit) {
        this(value, unit, ComputationType.CARTESIAN);
    }

    public Length(double value, LinearUnit unit, ComputationType computationType) {
        if (unit == null) {
            throw new IllegalArgumentException("unit is null");
        }
        m_value = value;
        m_unit = unit;
        m_computationType = computationType;
    }

    /** @return the length converted to the given unit */
    public double getValue(LinearUnit unit) {
        return LinearUnit.convert(m_value, m_unit, unit);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Length)) {
            return false;
        }
        Length o = (Length) obj;
        return m_value == o.m_value && m_unit == o.m_unit && m_computationType == o.m_computationType;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(m_value) + m_unit.hashCode();
    }

    @Override
    public String toString() {
        return m_value + " " + m_unit;
    }
}
