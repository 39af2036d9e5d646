package com.zalberio.midev.geometry;

public interface IMultiPoint extends IFeatureGeometry, Iterable<IPoint> {

}
