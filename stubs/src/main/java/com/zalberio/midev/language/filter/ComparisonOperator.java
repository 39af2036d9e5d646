package com.zalberio.midev.language.filter;

public enum ComparisonOperator {
    EQUAL, NOT_EQUAL, LESS_THAN, LESS_THAN_EQUAL_TO, GREATER_THAN, GREATER_THAN_EQUAL_TO;
}
