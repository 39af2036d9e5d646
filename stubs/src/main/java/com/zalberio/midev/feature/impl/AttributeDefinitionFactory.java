package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.geometry.SpatialInfo;

public class AttributeDefinitionFactory {
    public static IAttributeDefinition createBooleanAttributeDefinition(String a0) { throw new UnsupportedOperationException(); }
    public static IAttributeDefinition createDoubleAttributeDefinition(String a0) { throw new UnsupportedOperationException(); }
    public static IAttributeDefinition createIntegerAttributeDefinition(String a0, boolean a1, boolean a2, boolean a3) { throw new UnsupportedOperationException(); }
    public static IAttributeDefinition createLongAttributeDefinition(String a0, boolean a1, boolean a2, boolean a3) { throw new UnsupportedOperationException(); }
    public static IAttributeDefinition createStyleAttributeDefinition(String a0, boolean a1, boolean a2, boolean a3) { throw new UnsupportedOperationException(); }
    public static IAttributeDefinition createFeatureGeometryAttributeDefinition(String a0, SpatialInfo a1) { throw new UnsupportedOperationException(); }
    public static IAttributeDefinition createFeatureGeometryAttributeDefinition(String a0, SpatialInfo a1, boolean a2, boolean a3, IStyle a4, String a5) { throw new UnsupportedOperationException(); }
}
