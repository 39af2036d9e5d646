// Stand-in for the absent framework: one entry of a select list, a column name and an optional alias.
package com.zalberio.midev.language.filter;

/**
 * One selected column: its name (possibly qualified, "t.name", or a wildcard "*" / "t.*") and
 * the alias it is returned under, if any.
 */
public class QueryAttribute {
    private final String m_attributeName;
    private final String m_alias;

    QueryAttribute(String attributeName, String alias) {
        m_attributeName = attributeName;
        m_alias = alias;
    }

    public String getAttributeName() {
        return m_attributeName;
    }

    /**
     * @return the alias, or null when the column keeps its own name
     */
    public String getAlias() {
        return m_alias;
    }

    /**
     * @return true for "*" or "t.*"
     */
    boolean isWildcard() {
        return m_attributeName.equals("*") || m_attributeName.endsWith(".*");
    }

    @Override
    public String toString() {
        return m_alias == null ? m_attributeName : m_attributeName + " AS " + m_alias;
    }
}
