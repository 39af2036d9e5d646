package com.zalberio.midev.geometry;

public class UnsupportedGeometryOperationException extends RuntimeException {
    public UnsupportedGeometryOperationException(String a0) { super(String.valueOf(a0)); }
}
