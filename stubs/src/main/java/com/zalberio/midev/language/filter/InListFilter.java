// Stand-in for the absent framework: a filter selecting rows whose column value is in a list.
package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;

import java.util.List;

/**
 * Selects rows where {@code column IN (arguments)} holds.
 */
public class InListFilter implements IFilter {
    private final String m_attributeName;
    private final List<IAttributeValue> m_arguments;

    public InListFilter(String attributeName, List<IAttributeValue> arguments) {
        m_attributeName = attributeName;
        m_arguments = arguments;
    }

    public String getAttributeName() {
        return m_attributeName;
    }

    public List<IAttributeValue> getArgumentList() {
        return m_arguments;
    }
}
