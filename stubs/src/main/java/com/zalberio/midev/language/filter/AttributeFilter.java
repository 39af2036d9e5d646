package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;

public class AttributeFilter implements IFilter {
    public String getAttributeName() { throw new UnsupportedOperationException(); }
    public IAttributeValue getFilterArgument() { throw new UnsupportedOperationException(); }
    public ComparisonOperator getFilterOperator() { throw new UnsupportedOperationException(); }
}
