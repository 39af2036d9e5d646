package com.zalberio.midev.dp.tab.map;

import com.zalberio.midev.util.DoubleRect;

/**
 * An immutable rectangle in the integer coordinate grid of a .map file. The edges are
 * inclusive. A rectangle whose min is greater than its max is empty and intersects nothing; the
 * int constructor keeps the values as given, while the double one takes two corners in any order.
 */
public final class IntRect
{
    /** An empty rectangle that intersects no other rectangle. */
    public static final IntRect NON_INTERSECTING_RECT =
        new IntRect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

    public final int xmin;
    public final int ymin;
    public final int xmax;
    public final int ymax;

    /**
     * @param xmin the minimum x.
     * @param ymin the minimum y.
     * @param xmax the maximum x.
     * @param ymax the maximum y.
     */
    public IntRect(final int xmin, final int ymin, final int xmax, final int ymax)
    {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }

    /**
     * Takes two opposite corners, in any order, of integral values held as doubles (the values
     * are truncated), such as the two ends of a line.
     */
    public IntRect(final double x1, final double y1, final double x2, final double y2)
    {
        // The cast truncates toward zero, so a fractional -1.5 would become -1. The values are
        // expected to be whole already.
        this((int)Math.min(x1, x2), (int)Math.min(y1, y2), (int)Math.max(x1, x2), (int)Math.max(y1, y2));
    }

    /**
     * Takes a rectangle in the integer grid: the min is rounded down and the max up, so the
     * result covers the whole rectangle, and both are clamped to the int range.
     */
    public IntRect(final DoubleRect rect)
    {
        // For example, the rectangle from (0.5, -1.2) to (3.1, 4.0) becomes IntRect[0, -2, 4, 4].
        this(clamp(Math.floor(rect.getMinX())),
             clamp(Math.floor(rect.getMinY())),
             clamp(Math.ceil(rect.getMaxX())),
             clamp(Math.ceil(rect.getMaxY())));
    }

    /**
     * @return true when the two rectangles share at least one point (edges count); an empty
     *         rectangle intersects nothing.
     */
    public boolean intersects(final IntRect other)
    {
        if (isEmpty() || other.isEmpty()) {
            return false;
        }
        // Edges are inclusive: [0, 0, 10, 10] and [10, 10, 20, 20] meet at one point and
        // intersect.
        return xmin <= other.xmax && other.xmin <= xmax && ymin <= other.ymax && other.ymin <= ymax;
    }

    @Override
    public String toString()
    {
        return "IntRect[" + xmin + ", " + ymin + ", " + xmax + ", " + ymax + "]";
    }

    private boolean isEmpty()
    {
        // A min above the max on either axis makes the rectangle empty, as in
        // NON_INTERSECTING_RECT.
        return xmin > xmax || ymin > ymax;
    }

    private static int clamp(final double value)
    {
        // The value is already whole; clamping keeps a world-size search rect from overflowing.
        if (value <= Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        if (value >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int)value;
    }
}
