// Stand-in for the absent framework: a collection of points.
package com.zalberio.midev.geometry;

/**
 * A collection of points.
 */
public interface IMultiPoint extends IFeatureGeometry, Iterable<IPoint> {
}
