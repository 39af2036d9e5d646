// Stand-in for the absent framework: a position list with z and/or m values.
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.MValue;

/**
 * A list of positions with z values, m values or both, kept in parallel arrays (not copied).
 */
public class DirectPositionArray extends PositionArray {
    /**
     * @param x the x coordinates
     * @param y the y coordinates
     * @param z the z values
     * @param count the number of positions used
     */
    public DirectPositionArray(double[] x, double[] y, double[] z, int count) {
        super(x, y, z, null, count);
    }

    /**
     * @param x the x coordinates
     * @param y the y coordinates
     * @param m the m values
     * @param count the number of positions used
     */
    public DirectPositionArray(double[] x, double[] y, MValue[] m, int count) {
        super(x, y, null, m, count);
    }

    /**
     * @param x the x coordinates
     * @param y the y coordinates
     * @param z the z values
     * @param m the m values
     * @param count the number of positions used
     */
    public DirectPositionArray(double[] x, double[] y, double[] z, MValue[] m, int count) {
        super(x, y, z, m, count);
    }
}
