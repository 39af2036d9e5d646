package com.zalberio.midev.language;

public class UnsupportedSearchException extends RuntimeException {
    public UnsupportedSearchException(String a0) { super(String.valueOf(a0)); }
}
