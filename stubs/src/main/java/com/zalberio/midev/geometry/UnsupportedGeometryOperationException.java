// Stand-in for the absent framework: thrown when a geometry does not support an operation.
package com.zalberio.midev.geometry;

/**
 * Thrown when an operation is not supported by a geometry.
 */
public class UnsupportedGeometryOperationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * @param message what is not supported
     */
    public UnsupportedGeometryOperationException(String message) {
        super(message);
    }
}
