// Stand-in for the absent framework: helpers on feature schemas.
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;

/**
 * Feature schema helpers.
 */
public final class FeatureUtilities {
    /** Name of the attribute that holds the image of a raster table. */
    private static final String RASTER_ATTRIBUTE_NAME = "MI_RASTER";

    private FeatureUtilities() {
    }

    /**
     * The name of the raster attribute of a schema (the attribute named MI_RASTER, in any case), or
     * null when the schema has none.
     */
    public static String getDefaultRasterName(AttributeDefinitionCollection attributeDefinitions) {
        for (IAttributeDefinition definition : attributeDefinitions) {
            if (RASTER_ATTRIBUTE_NAME.equalsIgnoreCase(definition.getName())) {
                return definition.getName();
            }
        }
        return null;
    }
}
