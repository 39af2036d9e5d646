package com.zalberio.midev.feature;

public class AttributeNotFoundException extends RuntimeException {
    public AttributeNotFoundException(String a0) { super(String.valueOf(a0)); }
}
