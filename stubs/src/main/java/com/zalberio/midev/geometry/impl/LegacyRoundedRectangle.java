package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.geometry.SpatialInfo;

public class LegacyRoundedRectangle implements IFeatureGeometry {
    public LegacyRoundedRectangle(SpatialInfo a0, DirectPosition a1, DirectPosition a2, PaperLength a3, PaperLength a4) {  }
}
