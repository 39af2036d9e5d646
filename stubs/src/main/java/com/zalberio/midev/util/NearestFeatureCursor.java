package com.zalberio.midev.util;

import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.index.rtree.IRTreeHelper;

public class NearestFeatureCursor<T> implements ICursor {
    public NearestFeatureCursor(IRTreeHelper a0, IFeatureDecorator<T> a1, IFeatureMetadata a2, FilterSearch a3, Object a4) {  }
}
