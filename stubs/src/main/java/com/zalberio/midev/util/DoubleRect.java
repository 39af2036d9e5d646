// Stand-in for the absent framework: a mutable axis-aligned rectangle of doubles.
package com.zalberio.midev.util;

import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;

/**
 * An axis-aligned rectangle. Constructors order the corners so that min &lt;= max;
 * {@link #initBounds()} makes an empty rectangle that {@link #merge(DoubleRect)} grows.
 */
public class DoubleRect {
    private double m_minX;
    private double m_minY;
    private double m_maxX;
    private double m_maxY;

    /** A rectangle of zero size at the origin. */
    public DoubleRect() {
    }

    public DoubleRect(double x1, double y1, double x2, double y2) {
        m_minX = Math.min(x1, x2);
        m_minY = Math.min(y1, y2);
        m_maxX = Math.max(x1, x2);
        m_maxY = Math.max(y1, y2);
    }

    public DoubleRect(DirectPosition p1, DirectPosition p2) {
        this(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    public DoubleRect(DoubleRect other) {
        m_minX = other.m_minX;
        m_minY = other.m_minY;
        m_maxX = other.m_maxX;
        m_maxY = other.m_maxY;
    }

    /** Makes this rectangle empty (min = +inf, max = -inf), ready to be grown with merge. */
    public void initBounds() {
        m_minX = Double.POSITIVE_INFINITY;
        m_minY = Double.POSITIVE_INFINITY;
        m_maxX = Double.NEGATIVE_INFINITY;
        m_maxY = Double.NEGATIVE_INFINITY;
    }

    /** Grows this rectangle to cover the other one. */
    public void merge(DoubleRect other) {
        m_minX = Math.min(m_minX, other.m_minX);
        m_minY = Math.min(m_minY, other.m_minY);
        m_maxX = Math.max(m_maxX, other.m_maxX);
        m_maxY = Math.max(m_maxY, other.m_maxY);
    }

    public double getMinX() {
        return m_minX;
    }

    public double getMinY() {
        return m_minY;
    }

    public double getMaxX() {
        return m_maxX;
    }

    public double getMaxY() {
        return m_maxY;
    }

    public void setMinX(double minX) {
        m_minX = minX;
    }

    public double width() {
        return m_maxX - m_minX;
    }

    public double height() {
        return m_maxY - m_minY;
    }

    public DirectPosition center() {
        return new DirectPosition((m_minX + m_maxX) / 2, (m_minY + m_maxY) / 2);
    }

    /** Closed test: points on the border are contained. */
    public boolean contains(DirectPosition point) {
        return intersects(point.getX(), point.getY());
    }

    /** Closed test: rectangles that touch intersect. */
    public boolean intersects(DoubleRect other) {
        return m_minX <= other.m_maxX && m_maxX >= other.m_minX
                && m_minY <= other.m_maxY && m_maxY >= other.m_minY;
    }

    /** Closed test whether the point (x, y) lies in this rectangle. */
    public boolean intersects(double x, double y) {
        return x >= m_minX && x <= m_maxX && y >= m_minY && y <= m_maxY;
    }

    /**
     * @return the bounding rectangle of this rectangle's four corners mapped through the transform
     */
    public DoubleRect getCopy(AffineTransform transform) {
        final DoubleRect result = new DoubleRect();
        result.initBounds();
        final DirectPosition p = new DirectPosition();
        final double[] xs = {m_minX, m_maxX};
        final double[] ys = {m_minY, m_maxY};
        for (double x : xs) {
            for (double y : ys) {
                p.setXY(x, y);
                transform.transform(p, p);
                result.m_minX = Math.min(result.m_minX, p.getX());
                result.m_minY = Math.min(result.m_minY, p.getY());
                result.m_maxX = Math.max(result.m_maxX, p.getX());
                result.m_maxY = Math.max(result.m_maxY, p.getY());
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DoubleRect)) {
            return false;
        }
        DoubleRect o = (DoubleRect) obj;
        return m_minX == o.m_minX && m_minY == o.m_minY && m_maxX == o.m_maxX && m_maxY == o.m_maxY;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(m_minX);
        h = 31 * h + Double.hashCode(m_minY);
        h = 31 * h + Double.hashCode(m_maxX);
        return 31 * h + Double.hashCode(m_maxY);
    }

    @Override
    public String toString() {
        return "DoubleRect[" + m_minX + ", " + m_minY + ", " + m_maxX + ", " + m_maxY + "]";
    }
}
