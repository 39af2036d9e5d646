// Stand-in for the absent framework: an iterator that copies positions into a caller's DirectPosition.
package com.zalberio.midev.geometry;

/**
 * Iterates over positions without allocating: each position is written into a position the caller
 * supplies.
 */
public interface IDirectPositionIterator {
    /**
     * @return true if another position follows
     */
    boolean hasNext();

    /**
     * Writes the next position into the given one and advances.
     *
     * @param target receives the coordinates of the next position
     */
    void nextDirectPosition(DirectPosition target);
}
