// Stand-in for the absent framework: an angle value with its unit.
package com.zalberio.midev.unit;

/**
 * An immutable angle.
 */
public class Angle {
    private final double m_value;
    private final AngularUnit m_unit;

    public Angle(double value, AngularUnit unit) {
        m_value = value;
        m_unit = unit;
    }

    /** @return the value in the given unit (degrees is the only unit) */
    public double getValue(AngularUnit unit) {
        return m_value;
    }

    @Override
    public String toString() {
        return m_value + " " + m_unit;
    }
}
