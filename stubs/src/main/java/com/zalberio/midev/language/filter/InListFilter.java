package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;
import java.util.List;

public class InListFilter implements IFilter {
    public String getAttributeName() { throw new UnsupportedOperationException(); }
    public List<IAttributeValue> getArgumentList() { throw new UnsupportedOperationException(); }
}
