// Stand-in for the absent framework: the definition of one attribute (column) of a table or feature.
package com.zalberio.midev.feature;

/**
 * Name, data type, width and flags of one attribute.
 */
public interface IAttributeDefinition {
    String getName();

    AttributeType getDataType();

    /** Width in characters (strings, decimals) or bytes (other types). */
    int getWidth();

    /** Number of decimals of a DBASE_DECIMAL attribute, 0 for the other types. */
    int getDecimals();

    boolean isReadOnly();

    boolean isUnique();
}
