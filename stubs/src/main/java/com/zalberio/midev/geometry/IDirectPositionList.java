// Stand-in for the absent framework: a growable list of positions, the storage behind line strings and multi-points.
package com.zalberio.midev.geometry;

/**
 * An ordered list of positions.
 */
public interface IDirectPositionList {
    /**
     * Appends a copy of the given position.
     *
     * @param position the position to append
     */
    void add(DirectPosition position);

    /**
     * @return the number of positions in the list
     */
    int size();
}
