// Stand-in for the absent framework: a mutable 2D/3D coordinate (x, y and an optional z).
package com.zalberio.midev.geometry;

/**
 * A mutable position. Z is 0 unless given (it holds the third axis of unit-sphere points).
 */
public class DirectPosition {
    private double m_x;
    private double m_y;
    private double m_z;

    public DirectPosition() {
    }

    public DirectPosition(double x, double y) {
        m_x = x;
        m_y = y;
    }

    public DirectPosition(double x, double y, double z) {
        m_x = x;
        m_y = y;
        m_z = z;
    }

    public DirectPosition(DirectPosition other) {
        set(other);
    }

    public double getX() {
        return m_x;
    }

    public double getY() {
        return m_y;
    }

    public double getZ() {
        return m_z;
    }

    public void setXY(double x, double y) {
        m_x = x;
        m_y = y;
    }

    /**
     * Sets x, y and z.
     */
    public void setXYZ(double x, double y, double z) {
        m_x = x;
        m_y = y;
        m_z = z;
    }

    /** Copies all coordinates of the other position. */
    public void set(DirectPosition other) {
        m_x = other.m_x;
        m_y = other.m_y;
        m_z = other.m_z;
    }

    public DirectPosition getCopy() {
        return new DirectPosition(this);
    }

    /** Whether x and y are equal (z ignored). */
    public boolean equalsXY(DirectPosition other) {
        return other != null && m_x == other.m_x && m_y == other.m_y;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DirectPosition)) {
            return false;
        }
        DirectPosition other = (DirectPosition) obj;
        return Double.compare(m_x, other.m_x) == 0 && Double.compare(m_y, other.m_y) == 0
                && Double.compare(m_z, other.m_z) == 0;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(m_x);
        h = 31 * h + Double.hashCode(m_y);
        return 31 * h + Double.hashCode(m_z);
    }

    @Override
    public String toString() {
        return "(" + m_x + ", " + m_y + (m_z != 0 ? ", " + m_z : "") + ")";
    }
}
