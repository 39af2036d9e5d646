// Stand-in for the absent framework: a filter comparing one column with a value.
package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;

/**
 * Selects rows where {@code column OP argument} holds.
 */
public class AttributeFilter implements IFilter {
    private final String m_attributeName;
    private final ComparisonOperator m_operator;
    private final IAttributeValue m_argument;

    public AttributeFilter(String attributeName, ComparisonOperator operator, IAttributeValue argument) {
        m_attributeName = attributeName;
        m_operator = operator;
        m_argument = argument;
    }

    public String getAttributeName() {
        return m_attributeName;
    }

    public IAttributeValue getFilterArgument() {
        return m_argument;
    }

    public ComparisonOperator getFilterOperator() {
        return m_operator;
    }
}
