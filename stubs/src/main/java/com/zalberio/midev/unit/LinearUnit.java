// Stand-in for the absent framework: units of length with their size in metres and legacy header codes.
package com.zalberio.midev.unit;

/**
 * Linear units. Each knows its size in metres and its index in the legacy geometry-file header.
 */
public enum LinearUnit {
    MILE(1609.344, 0),
    KILOMETER(1000.0, 1),
    INCH(0.0254, 2),
    FOOT(0.3048, 3),
    YARD(0.9144, 4),
    MILLIMETER(0.001, 5),
    CENTIMETER(0.01, 6),
    METER(1.0, 7),
    US_SURVEY_FOOT(1200.0 / 3937.0, 8),
    NAUTICAL_MILE(1852.0, 9),
    LINK(0.201168, 30),
    CHAIN(20.1168, 31),
    ROD(5.0292, 32);

    private final double m_meters;
    private final int m_index;

    LinearUnit(double meters, int index) {
        m_meters = meters;
        m_index = index;
    }

    /** @return the size of one unit in metres */
    public double getMeters() {
        return m_meters;
    }

    /** Converts a value from one unit to another. */
    public static double convert(double value, LinearUnit from, LinearUnit to) {
        if (from == to) {
            return value;
        }
        return value * from.m_meters / to.m_meters;
    }

    /**
     * @return the unit for the legacy header index, or null when the index names no linear unit
     *         (13 = degrees, used by long/lat systems, or an unknown code)
     */
    public static LinearUnit getFromMapInfoProIndex(int index) {
        for (LinearUnit unit : values()) {
            if (unit.m_index == index) {
                return unit;
            }
        }
        return null;
    }
}
