// Stand-in for the absent framework: units of area.
package com.zalberio.midev.unit;

/**
 * Area units; only square metres are used.
 */
public enum AreaUnit {
    SQUARE_METER;
}
