// Stand-in for the absent framework: a filter matching a string column against a LIKE pattern.
package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;

/**
 * Selects rows where {@code column LIKE pattern [ESCAPE c]} holds.
 */
public class LikeFilter implements IFilter {
    private final String m_attributeName;
    private final IAttributeValue m_pattern;
    private final Character m_escape;

    /**
     * @param attributeName the column
     * @param pattern       the pattern ({@code %} any run, {@code _} one character)
     * @param escape        the escape character, or null for none
     */
    public LikeFilter(String attributeName, IAttributeValue pattern, Character escape) {
        m_attributeName = attributeName;
        m_pattern = pattern;
        m_escape = escape;
    }

    public String getAttributeName() {
        return m_attributeName;
    }

    public IAttributeValue getPatternArgument() {
        return m_pattern;
    }

    /**
     * @return the escape character, or null for none
     */
    public Character getEscapeCharacter() {
        return m_escape;
    }
}
