// Stand-in for the absent framework: the measure (m) value of one position.
package com.zalberio.midev.geometry;

/**
 * An immutable measure value attached to a position.
 */
public class MValue {
    private final double m_value;

    /**
     * @param value the measure
     */
    public MValue(double value) {
        m_value = value;
    }

    @Override
    public String toString() {
        return Double.toString(m_value);
    }
}
