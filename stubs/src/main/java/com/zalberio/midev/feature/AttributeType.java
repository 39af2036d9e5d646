// Stand-in for the absent framework: the data types an attribute (column) value can have.
package com.zalberio.midev.feature;

/**
 * Data type of an attribute.
 */
public enum AttributeType {
    BOOLEAN, BYTE, SHORT_INTEGER, INTEGER, LONG_INTEGER, DOUBLE, DBASE_DECIMAL, STRING, DATE, TIME, DATE_TIME, FEATURE_GEOMETRY, STYLE;
}
