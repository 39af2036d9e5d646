package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;

public class LikeFilter implements IFilter {
    public String getAttributeName() { throw new UnsupportedOperationException(); }
    public IAttributeValue getPatternArgument() { throw new UnsupportedOperationException(); }
    public Character getEscapeCharacter() { throw new UnsupportedOperationException(); }
}
