// Stand-in for the absent framework: how a measurement is made (on the plane or on the earth).
package com.zalberio.midev.unit;

/**
 * CARTESIAN measures in the plane of the coordinate system; SPHERICAL on the earth via long/lat.
 */
public enum ComputationType {
    CARTESIAN, SPHERICAL;
}
