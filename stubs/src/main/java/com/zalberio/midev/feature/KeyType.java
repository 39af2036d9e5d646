// Stand-in for the absent framework: how a table's features are keyed.
package com.zalberio.midev.feature;

/**
 * NONE: features have no key; IMPLICIT: the key is supplied by the table (a row id), not stored in
 * a column.
 */
public enum KeyType {
    NONE, IMPLICIT;
}
