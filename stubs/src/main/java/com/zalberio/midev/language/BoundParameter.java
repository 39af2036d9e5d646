// Stand-in for the absent framework: a named value bound to a parameter of a search statement.
package com.zalberio.midev.language;

import com.zalberio.midev.feature.IAttributeValue;

/**
 * A value bound to a named parameter of a search.
 */
public class BoundParameter {
    private final String m_name;
    private final IAttributeValue m_value;

    public BoundParameter(String name, IAttributeValue value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public IAttributeValue getValue() {
        return m_value;
    }
}
