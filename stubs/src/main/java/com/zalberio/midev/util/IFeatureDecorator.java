package com.zalberio.midev.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.IFeatureGeometry;

public interface IFeatureDecorator<T> {
    default IFeatureGeometry getFeatureGeometry(T a0) { throw new UnsupportedOperationException(); }
    default IFeature getFeature(T a0) { throw new UnsupportedOperationException(); }
}
