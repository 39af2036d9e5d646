// Stand-in for the absent framework: a single point.
package com.zalberio.midev.geometry;

/**
 * A single point.
 */
public interface IPoint extends IFeatureGeometry {
    /**
     * @return a copy of the position of this point
     */
    DirectPosition getDirectPosition();

    /**
     * @return the x coordinate
     */
    double getX();

    /**
     * @return the y coordinate
     */
    double getY();
}
