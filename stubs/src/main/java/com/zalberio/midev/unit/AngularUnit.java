// Stand-in for the absent framework: units of angle.
package com.zalberio.midev.unit;

/**
 * Angular units; only degrees are used.
 */
public enum AngularUnit {
    DEGREE;
}
