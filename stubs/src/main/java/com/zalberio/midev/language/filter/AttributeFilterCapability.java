package com.zalberio.midev.language.filter;

public class AttributeFilterCapability {
    public static AttributeFilterCapability build(ComparisonOperator... a0) { throw new UnsupportedOperationException(); }
}
