// Stand-in for the absent framework: says that a data source runs GeometryJoinFilters and with which operators.
package com.zalberio.midev.language.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Present in {@link FilterCapabilities} when spatial joins can be run.
 */
public class GeometryJoinFilterCapability {
    private final Set<GeometryOperator> m_operators;

    private GeometryJoinFilterCapability(Set<GeometryOperator> operators) {
        m_operators = Collections.unmodifiableSet(operators);
    }

    /**
     * @param operators the spatial predicates the join can test
     */
    public static GeometryJoinFilterCapability build(GeometryOperator... operators) {
        EnumSet<GeometryOperator> set = EnumSet.noneOf(GeometryOperator.class);
        set.addAll(Arrays.asList(operators));
        return new GeometryJoinFilterCapability(set);
    }

    public Set<GeometryOperator> getOperators() {
        return m_operators;
    }
}
