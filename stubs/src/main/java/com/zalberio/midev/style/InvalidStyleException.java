// Stand-in for the absent framework: thrown when style values are out of range.
package com.zalberio.midev.style;

/**
 * Thrown when a style is given values it cannot have (a pattern, size or character out of range).
 */
public class InvalidStyleException extends RuntimeException {

    public InvalidStyleException(String message) {
        super(message);
    }
}
