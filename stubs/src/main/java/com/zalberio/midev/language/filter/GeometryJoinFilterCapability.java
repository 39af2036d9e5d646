package com.zalberio.midev.language.filter;

public class GeometryJoinFilterCapability {
    public static GeometryJoinFilterCapability build(GeometryOperator... a0) { throw new UnsupportedOperationException(); }
}
