// Stand-in for the absent framework: the comparisons an AttributeFilter can make.
package com.zalberio.midev.language.filter;

/**
 * How an attribute is compared with the filter argument ({@code attribute OP argument}).
 */
public enum ComparisonOperator {
    EQUAL, NOT_EQUAL, LESS_THAN, LESS_THAN_EQUAL_TO, GREATER_THAN, GREATER_THAN_EQUAL_TO;
}
