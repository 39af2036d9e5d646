// Stand-in for the absent framework: says that a table supports AttributeFilters and with which operators.
package com.zalberio.midev.language.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Present in {@link FilterCapabilities} when the table runs {@link AttributeFilter}s.
 */
public class AttributeFilterCapability {
    private final Set<ComparisonOperator> m_operators;

    private AttributeFilterCapability(Set<ComparisonOperator> operators) {
        m_operators = Collections.unmodifiableSet(operators);
    }

    /**
     * @param operators the comparisons the table can make
     */
    public static AttributeFilterCapability build(ComparisonOperator... operators) {
        EnumSet<ComparisonOperator> set = EnumSet.noneOf(ComparisonOperator.class);
        set.addAll(Arrays.asList(operators));
        return new AttributeFilterCapability(set);
    }

    public Set<ComparisonOperator> getOperators() {
        return m_operators;
    }
}
