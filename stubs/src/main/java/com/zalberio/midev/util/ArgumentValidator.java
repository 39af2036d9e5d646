package com.zalberio.midev.util;

import java.util.Collection;

public class ArgumentValidator {
    public static void assertNotNullReference(String a0, Object a1) { throw new UnsupportedOperationException(); }
    public static void assertNotEmpty(String a0, Collection<?> a1) { throw new UnsupportedOperationException(); }
    public static void assertNotOutOfRangeMinimum(String a0, long a1, long a2) { throw new UnsupportedOperationException(); }
}
