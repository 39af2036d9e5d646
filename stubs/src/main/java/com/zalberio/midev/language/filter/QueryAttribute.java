package com.zalberio.midev.language.filter;

public class QueryAttribute {
    public String getAttributeName() { throw new UnsupportedOperationException(); }
}
