// Stand-in for the absent framework: a position list holding x and y only.
package com.zalberio.midev.geometry.impl;

/**
 * A list of two-dimensional positions kept in two arrays.
 */
public class XYDirectPositionArray extends PositionArray {
    /**
     * An empty list.
     *
     * @param capacity the number of positions it holds before growing
     */
    public XYDirectPositionArray(int capacity) {
        super(new double[capacity], new double[capacity], null, null, 0);
    }

    /**
     * A list over the given arrays (not copied).
     *
     * @param x the x coordinates
     * @param y the y coordinates
     * @param count the number of positions used
     */
    public XYDirectPositionArray(double[] x, double[] y, int count) {
        super(x, y, null, null, count);
    }
}
