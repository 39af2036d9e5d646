package com.zalberio.midev.util;

import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.index.rtree.IRTreeHelper;

public class SpatialJoinCursor implements ICursor {
    public SpatialJoinCursor(IRTreeHelper a0, IFeatureDecorator<?> a1, IFeatureMetadata a2, String a3, IRTreeHelper a4, IFeatureDecorator<?> a5, IFeatureMetadata a6, String a7, GeometryOperator a8) {  }
}
