// Stand-in for the absent framework: the definition of a geometry column, with its coordinate system.
package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.SpatialInfo;

/**
 * A FEATURE_GEOMETRY column's definition, which says in what coordinate system its geometries are.
 */
public interface IFeatureGeometryAttributeDefinition extends IAttributeDefinition {

    /**
     * @return the spatial info (coordinate system) of the column's geometries.
     */
    SpatialInfo getSpatialInfo();
}
