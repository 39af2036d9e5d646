package com.zalberio.midev.geometry;

public interface ICurve extends IFeatureGeometry, Iterable<ICurveSegment> {

}
