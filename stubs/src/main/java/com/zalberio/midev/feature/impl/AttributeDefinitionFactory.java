// Stand-in for the absent framework: builds attribute definitions for the computed and geometry/style columns.
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureGeometryAttributeDefinition;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.style.IStyle;

/**
 * Factory for attribute definitions. Widths are the stored sizes of the types in bytes.
 */
public final class AttributeDefinitionFactory {
    private AttributeDefinitionFactory() {
    }

    public static IAttributeDefinition createBooleanAttributeDefinition(String name) {
        return new Definition(name, AttributeType.BOOLEAN, 1, true, false, false);
    }

    public static IAttributeDefinition createDoubleAttributeDefinition(String name) {
        return new Definition(name, AttributeType.DOUBLE, 8, true, false, false);
    }

    public static IAttributeDefinition createIntegerAttributeDefinition(String name, boolean isNullable, boolean isUnique, boolean isReadOnly) {
        return new Definition(name, AttributeType.INTEGER, 4, isNullable, isUnique, isReadOnly);
    }

    public static IAttributeDefinition createLongAttributeDefinition(String name, boolean isNullable, boolean isUnique, boolean isReadOnly) {
        return new Definition(name, AttributeType.LONG_INTEGER, 8, isNullable, isUnique, isReadOnly);
    }

    public static IAttributeDefinition createStyleAttributeDefinition(String name, boolean isNullable, boolean isUnique, boolean isReadOnly) {
        return new Definition(name, AttributeType.STYLE, 0, isNullable, isUnique, isReadOnly);
    }

    /** A nullable, writable geometry attribute in the given coordinate system. */
    public static IAttributeDefinition createFeatureGeometryAttributeDefinition(String name, SpatialInfo spatialInfo) {
        return new GeometryDefinition(name, spatialInfo, true, false, null, null);
    }

    /**
     * @param name               attribute name
     * @param spatialInfo        coordinate system of the geometries
     * @param isNullable         whether a feature may lack a geometry
     * @param isReadOnly         whether the geometry can be changed
     * @param defaultStyle       style of geometries without their own style (may be null)
     * @param styleAttributeName name of the attribute holding each geometry's style (may be null)
     */
    public static IAttributeDefinition createFeatureGeometryAttributeDefinition(String name, SpatialInfo spatialInfo, boolean isNullable, boolean isReadOnly, IStyle defaultStyle, String styleAttributeName) {
        return new GeometryDefinition(name, spatialInfo, isNullable, isReadOnly, defaultStyle, styleAttributeName);
    }

    private static class Definition implements IAttributeDefinition {
        private final String m_name;
        private final AttributeType m_type;
        private final int m_width;
        private final boolean m_isNullable;
        private final boolean m_isUnique;
        private final boolean m_isReadOnly;

        Definition(String name, AttributeType type, int width, boolean isNullable, boolean isUnique, boolean isReadOnly) {
            if (name == null) {
                throw new IllegalArgumentException("name must not be null");
            }
            m_name = name;
            m_type = type;
            m_width = width;
            m_isNullable = isNullable;
            m_isUnique = isUnique;
            m_isReadOnly = isReadOnly;
        }

        @Override
        public String getName() {
            return m_name;
        }

        @Override
        public AttributeType getDataType() {
            return m_type;
        }

        @Override
        public int getWidth() {
            return m_width;
        }

        @Override
        public int getDecimals() {
            return 0;
        }

        @Override
        public boolean isReadOnly() {
            return m_isReadOnly;
        }

        @Override
        public boolean isUnique() {
            return m_isUnique;
        }

        @Override
        public String toString() {
            return m_name + " " + m_type + (m_isNullable ? "" : " NOT NULL");
        }
    }

    private static final class GeometryDefinition extends Definition implements IFeatureGeometryAttributeDefinition {
        private final SpatialInfo m_spatialInfo;
        private final IStyle m_defaultStyle;
        private final String m_styleAttributeName;

        GeometryDefinition(String name, SpatialInfo spatialInfo, boolean isNullable, boolean isReadOnly, IStyle defaultStyle, String styleAttributeName) {
            super(name, AttributeType.FEATURE_GEOMETRY, 0, isNullable, false, isReadOnly);
            m_spatialInfo = spatialInfo;
            m_defaultStyle = defaultStyle;
            m_styleAttributeName = styleAttributeName;
        }

        @Override
        public SpatialInfo getSpatialInfo() {
            return m_spatialInfo;
        }

        @Override
        public String toString() {
            return super.toString() + " " + m_spatialInfo
                + (m_styleAttributeName == null ? "" : " style " + m_styleAttributeName)
                + (m_defaultStyle == null ? "" : " default " + m_defaultStyle);
        }
    }
}
