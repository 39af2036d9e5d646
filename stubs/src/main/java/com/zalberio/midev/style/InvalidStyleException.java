package com.zalberio.midev.style;

public class InvalidStyleException extends RuntimeException {
    public InvalidStyleException(String a0) { super(String.valueOf(a0)); }
}
