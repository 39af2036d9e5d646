package com.zalberio.midev.feature;

import java.util.stream.Stream;

public class FeatureIteratorSupport {
    public static Stream<IFeature> toStream(IFeatureIterator a0) { throw new UnsupportedOperationException(); }
}
