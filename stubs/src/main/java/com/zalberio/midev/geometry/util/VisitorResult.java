// Stand-in for the absent framework: tells a geometry walk whether to go on or stop.
package com.zalberio.midev.geometry.util;

/**
 * The answer of a visitor: continue the walk, or stop it.
 */
public enum VisitorResult {
    CONTINUE,
    STOP
}
