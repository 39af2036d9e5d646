// Stand-in for the absent framework: a curve made of curve segments.
package com.zalberio.midev.geometry;

/**
 * A curve: a connected sequence of curve segments.
 */
public interface ICurve extends IFeatureGeometry, Iterable<ICurveSegment> {
}
