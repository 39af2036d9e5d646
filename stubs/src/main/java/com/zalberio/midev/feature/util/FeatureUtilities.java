package com.zalberio.midev.feature.util;

public class FeatureUtilities {
    public static String getDefaultRasterName(AttributeDefinitionCollection a0) { throw new UnsupportedOperationException(); }
}
