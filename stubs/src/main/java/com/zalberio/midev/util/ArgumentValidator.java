// Stand-in for the absent framework: checks of method arguments that throw IllegalArgumentException.
package com.zalberio.midev.util;

import java.util.Collection;

/**
 * Argument checks. Each throws IllegalArgumentException naming the argument.
 */
public final class ArgumentValidator {
    private ArgumentValidator() {
    }

    public static void assertNotNullReference(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    /** The collection must be non-null and hold at least one element. */
    public static void assertNotEmpty(String name, Collection<?> value) {
        assertNotNullReference(name, value);
        if (value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    /** The value must be at least the minimum. */
    public static void assertNotOutOfRangeMinimum(String name, long value, long minimum) {
        if (value < minimum) {
            throw new IllegalArgumentException(name + " must be at least " + minimum + ", was " + value);
        }
    }
}
