// Stand-in for the absent framework: a closed ring bounding an area, made of curve segments.
package com.zalberio.midev.geometry;

/**
 * A closed ring: its segments join end to end and the last ends where the first begins.
 */
public interface IRing extends IFeatureGeometry, Iterable<ICurveSegment> {
}
