package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeValue;

public class Compare {
    public static CompareResult Compare(IAttributeValue a0, IAttributeValue a1) { throw new UnsupportedOperationException(); }
    public static CompareResult Compare(String a0, String a1) { throw new UnsupportedOperationException(); }
}
