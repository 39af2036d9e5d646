// Stand-in for the absent framework: a three-valued logical answer (true, false or not known).
package com.zalberio.midev.type;

/**
 * Multi-valued logic: TRUE, FALSE or UNKNOWN.
 */
public enum MVL {
    TRUE, FALSE, UNKNOWN;
}
