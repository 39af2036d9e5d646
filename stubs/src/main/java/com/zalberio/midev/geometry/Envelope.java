// Stand-in for the absent framework: an axis-aligned bounding box in a given coordinate system.
package com.zalberio.midev.geometry;

import java.util.Objects;

import com.zalberio.midev.util.DoubleRect;

/**
 * An immutable envelope given by its lower-left and upper-right corners and its SpatialInfo.
 */
public class Envelope {
    private final DirectPosition m_lowerLeft;
    private final DirectPosition m_upperRight;
    private final SpatialInfo m_spatialInfo;

    public Envelope(DoubleRect rect, SpatialInfo spatialInfo) {
        this(new DirectPosition(rect.getMinX(), rect.getMinY()),
                new DirectPosition(rect.getMaxX(), rect.getMaxY()), spatialInfo);
    }

    /** The corners are ordered so that the lower-left has the minimum x and y. */
    public Envelope(DirectPosition corner1, DirectPosition corner2, SpatialInfo spatialInfo) {
        m_lowerLeft = new DirectPosition(Math.min(corner1.getX(), corner2.getX()),
                Math.min(corner1.getY(), corner2.getY()));
        m_upperRight = new DirectPosition(Math.max(corner1.getX(), corner2.getX()),
                Math.max(corner1.getY(), corner2.getY()));
        m_spatialInfo = spatialInfo;
    }

    public Envelope getCopy() {
        return new Envelope(m_lowerLeft, m_upperRight, m_spatialInfo);
    }

    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    /** @return a copy of the lower-left corner */
    public DirectPosition getLowerLeft() {
        return m_lowerLeft.getCopy();
    }

    /** @return a copy of the upper-right corner */
    public DirectPosition getUpperRight() {
        return m_upperRight.getCopy();
    }

    public double getLLX() {
        return m_lowerLeft.getX();
    }

    public double getLLY() {
        return m_lowerLeft.getY();
    }

    public double getURX() {
        return m_upperRight.getX();
    }

    public double getURY() {
        return m_upperRight.getY();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Envelope)) {
            return false;
        }
        Envelope o = (Envelope) obj;
        return m_lowerLeft.equals(o.m_lowerLeft) && m_upperRight.equals(o.m_upperRight)
                && Objects.equals(m_spatialInfo, o.m_spatialInfo);
    }

    @Override
    public int hashCode() {
        return 31 * m_lowerLeft.hashCode() + m_upperRight.hashCode();
    }

    @Override
    public String toString() {
        return "Envelope[" + m_lowerLeft + " - " + m_upperRight + "]";
    }
}
