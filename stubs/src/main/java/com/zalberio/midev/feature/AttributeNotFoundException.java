// Stand-in for the absent framework: thrown when a named attribute (column) does not exist.
package com.zalberio.midev.feature;

/**
 * Thrown when an attribute name is not part of an attribute definition collection.
 */
public class AttributeNotFoundException extends RuntimeException {
    public AttributeNotFoundException(String attributeName) {
        super(String.valueOf(attributeName));
    }
}
