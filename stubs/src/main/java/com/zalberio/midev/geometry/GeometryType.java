// Stand-in for the absent framework: the kinds of geometry a geometry object can be.
package com.zalberio.midev.geometry;

/**
 * The type of a geometry, as returned by {@link IGeometry#getType()}.
 */
public enum GeometryType {
    POINT,
    MULTI_POINT,
    CURVE,
    LINE_STRING,
    RING,
    POLYGON,
    MULTI_CURVE,
    MULTI_POLYGON,
    MULTI_FEATURE_GEOMETRY,
    RECTANGLE,
    ROUNDED_RECTANGLE,
    ELLIPSE,
    LEGACY_TEXT,
    LEGACY_ARC
}
