package com.zalberio.midev.data;

public class DataAccessException extends RuntimeException {
    public DataAccessException(String a0) { super(String.valueOf(a0)); }
}
