// Stand-in for the absent framework: thrown when a measurement is asked for with an unsupported computation type.
package com.zalberio.midev.geometry;

import com.zalberio.midev.unit.ComputationType;

/**
 * Thrown when a computation type is not supported by a measurement.
 */
public class InvalidComputationTypeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * @param computationType the unsupported computation type
     */
    public InvalidComputationTypeException(ComputationType computationType) {
        super("Invalid computation type: " + computationType);
    }
}
