// Stand-in for the absent framework: the shared storage of position lists (x, y and optional z and m arrays).
package com.zalberio.midev.geometry.impl;

import java.util.Arrays;
import java.util.NoSuchElementException;

import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.MValue;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.operations.cartesian.intersects.PointOnLine;

import org.locationtech.jts.geom.Coordinate;

/**
 * Positions kept in parallel arrays. The z array and the m array are null when the list has no
 * z or no m values; a missing single z is NaN and a missing single m is null.
 */
abstract class PositionArray implements IDirectPositionList {
    private double[] m_x;
    private double[] m_y;
    private double[] m_z;
    private MValue[] m_m;
    private int m_size;

    PositionArray(double[] x, double[] y, double[] z, MValue[] m, int size) {
        if (size < 0 || size > x.length || size > y.length || (z != null && size > z.length)
                || (m != null && size > m.length)) {
            throw new IllegalArgumentException("Invalid number of positions: " + size);
        }
        m_x = x;
        m_y = y;
        m_z = z;
        m_m = m;
        m_size = size;
    }

    /**
     * @return a list holding the given arrays: XY-only when z and m are null
     */
    static PositionArray of(double[] x, double[] y, double[] z, MValue[] m, int size) {
        if (z == null && m == null) {
            return new XYDirectPositionArray(x, y, size);
        }
        return new DirectPositionArray(x, y, z, m, size);
    }

    /**
     * @return the list as a PositionArray (every position list of this package is one)
     */
    static PositionArray from(IDirectPositionList list) {
        if (!(list instanceof PositionArray)) {
            throw new IllegalArgumentException("Unsupported position list: " + list.getClass().getName());
        }
        return (PositionArray) list;
    }

    @Override
    public void add(DirectPosition position) {
        if (m_size == m_x.length) {
            int capacity = Math.max(4, m_size * 2);
            m_x = Arrays.copyOf(m_x, capacity);
            m_y = Arrays.copyOf(m_y, capacity);
            if (m_z != null) {
                m_z = Arrays.copyOf(m_z, capacity);
            }
            if (m_m != null) {
                m_m = Arrays.copyOf(m_m, capacity);
            }
        }
        m_x[m_size] = position.getX();
        m_y[m_size] = position.getY();
        if (m_z != null) {
            m_z[m_size] = position.getZ();
        }
        if (m_m != null) {
            m_m[m_size] = null;
        }
        m_size++;
    }

    @Override
    public int size() {
        return m_size;
    }

    double getX(int index) {
        return m_x[index];
    }

    double getY(int index) {
        return m_y[index];
    }

    /**
     * @return the z value, NaN when there is none
     */
    double getZ(int index) {
        return m_z == null ? Double.NaN : m_z[index];
    }

    /**
     * @return the m value, null when there is none
     */
    MValue getM(int index) {
        return m_m == null ? null : m_m[index];
    }

    boolean hasZ() {
        return m_z != null;
    }

    boolean hasM() {
        return m_m != null;
    }

    boolean zAllSet() {
        if (m_z == null || m_size == 0) {
            return false;
        }
        for (int i = 0; i < m_size; i++) {
            if (Double.isNaN(m_z[i])) {
                return false;
            }
        }
        return true;
    }

    boolean mAllSet() {
        if (m_m == null || m_size == 0) {
            return false;
        }
        for (int i = 0; i < m_size; i++) {
            if (m_m[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes position index into target (z too when this list has z values).
     */
    void get(int index, DirectPosition target) {
        if (m_z != null) {
            target.set(new DirectPosition(m_x[index], m_y[index], m_z[index]));
        } else {
            target.setXY(m_x[index], m_y[index]);
        }
    }

    DirectPosition get(int index) {
        DirectPosition position = new DirectPosition();
        get(index, position);
        return position;
    }

    IDirectPositionIterator iterator() {
        return new IDirectPositionIterator() {
            private int m_next = 0;

            @Override
            public boolean hasNext() {
                return m_next < m_size;
            }

            @Override
            public void nextDirectPosition(DirectPosition target) {
                if (m_next >= m_size) {
                    throw new NoSuchElementException();
                }
                get(m_next++, target);
            }
        };
    }

    /**
     * @return the bounding box of the positions (NaN corners when empty)
     */
    Envelope envelope(SpatialInfo spatialInfo) {
        if (m_size == 0) {
            return GeometrySupport.emptyEnvelope(spatialInfo);
        }
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < m_size; i++) {
            minX = Math.min(minX, m_x[i]);
            minY = Math.min(minY, m_y[i]);
            maxX = Math.max(maxX, m_x[i]);
            maxY = Math.max(maxY, m_y[i]);
        }
        return new Envelope(new DirectPosition(minX, minY), new DirectPosition(maxX, maxY), spatialInfo);
    }

    /**
     * @return true if (x, y) is one of the positions or lies on an edge between two successive ones
     */
    boolean onPath(double x, double y) {
        for (int i = 0; i < m_size; i++) {
            if (m_x[i] == x && m_y[i] == y) {
                return true;
            }
            if (i > 0 && PointOnLine.pointOnLine(m_x[i - 1], m_y[i - 1], m_x[i], m_y[i], x, y, 0.0)) {
                return true;
            }
        }
        return false;
    }

    boolean isClosed() {
        return m_size > 0 && m_x[0] == m_x[m_size - 1] && m_y[0] == m_y[m_size - 1];
    }

    /**
     * @return an independent copy of this list
     */
    PositionArray copy() {
        return of(Arrays.copyOf(m_x, m_size), Arrays.copyOf(m_y, m_size),
                m_z == null ? null : Arrays.copyOf(m_z, m_size),
                m_m == null ? null : Arrays.copyOf(m_m, m_size), m_size);
    }

    /**
     * @return a copy whose last position repeats the first
     */
    PositionArray closedCopy() {
        int size = m_size + 1;
        PositionArray closed = of(Arrays.copyOf(m_x, size), Arrays.copyOf(m_y, size),
                m_z == null ? null : Arrays.copyOf(m_z, size),
                m_m == null ? null : Arrays.copyOf(m_m, size), size);
        closed.m_x[m_size] = m_x[0];
        closed.m_y[m_size] = m_y[0];
        if (m_z != null) {
            closed.m_z[m_size] = m_z[0];
        }
        if (m_m != null) {
            closed.m_m[m_size] = m_m[0];
        }
        return closed;
    }

    /**
     * @return a copy with x and y passed through the transform (z and m kept)
     */
    PositionArray transform(CoordTransform transform) {
        double[] x = new double[m_size];
        double[] y = new double[m_size];
        DirectPosition position = new DirectPosition();
        for (int i = 0; i < m_size; i++) {
            position.setXY(m_x[i], m_y[i]);
            DirectPosition result = transform.transform(position, new DirectPosition());
            x[i] = result.getX();
            y[i] = result.getY();
        }
        return of(x, y, m_z == null ? null : Arrays.copyOf(m_z, m_size),
                m_m == null ? null : Arrays.copyOf(m_m, m_size), m_size);
    }

    /**
     * @return the positions as JTS coordinates (x and y only)
     */
    Coordinate[] toCoordinates() {
        Coordinate[] coordinates = new Coordinate[m_size];
        for (int i = 0; i < m_size; i++) {
            coordinates[i] = new Coordinate(m_x[i], m_y[i]);
        }
        return coordinates;
    }
}
