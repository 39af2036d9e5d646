package com.zalberio.midev.language.filter;

public class GeometryJoinFilter implements IFilter {
    public String getLeftAttributeName() { throw new UnsupportedOperationException(); }
    public String getRightAttributeName() { throw new UnsupportedOperationException(); }
    public GeometryOperator getGeometryOperator() { throw new UnsupportedOperationException(); }
}
