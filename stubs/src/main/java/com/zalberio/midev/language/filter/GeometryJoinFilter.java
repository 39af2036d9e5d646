// Stand-in for the absent framework: a join condition between geometry columns of two tables.
package com.zalberio.midev.language.filter;

/**
 * Joins two tables on {@code left OP right}; both names are qualified "alias.column".
 */
public class GeometryJoinFilter implements IFilter {
    private final String m_leftAttributeName;
    private final GeometryOperator m_operator;
    private final String m_rightAttributeName;

    public GeometryJoinFilter(String leftAttributeName, GeometryOperator operator, String rightAttributeName) {
        m_leftAttributeName = leftAttributeName;
        m_operator = operator;
        m_rightAttributeName = rightAttributeName;
    }

    public String getLeftAttributeName() {
        return m_leftAttributeName;
    }

    public String getRightAttributeName() {
        return m_rightAttributeName;
    }

    public GeometryOperator getGeometryOperator() {
        return m_operator;
    }
}
