// Stand-in for the absent framework: a length on paper or screen (pen widths, radii).
package com.zalberio.midev.unit;

/**
 * An immutable paper length.
 */
public class PaperLength {
    private final double m_value;
    private final PaperUnit m_unit;

    public PaperLength(double value, PaperUnit unit) {
        m_value = value;
        m_unit = unit;
    }

    public double getValue() {
        return m_value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PaperLength)) {
            return false;
        }
        PaperLength o = (PaperLength) obj;
        return m_value == o.m_value && m_unit == o.m_unit;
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
