package com.zalberio.midev.geometry;

import com.zalberio.midev.unit.ComputationType;

public class InvalidComputationTypeException extends RuntimeException {
    public InvalidComputationTypeException(ComputationType a0) { super(String.valueOf(a0)); }
}
