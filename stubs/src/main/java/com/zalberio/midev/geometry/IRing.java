package com.zalberio.midev.geometry;

public interface IRing extends IFeatureGeometry, Iterable<ICurveSegment> {

}
