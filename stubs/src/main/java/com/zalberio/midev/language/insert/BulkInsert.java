package com.zalberio.midev.language.insert;

import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.language.IInsert;

public class BulkInsert implements IInsert {
    public BulkInsert(IFeatureCollection a0) {  }
}
