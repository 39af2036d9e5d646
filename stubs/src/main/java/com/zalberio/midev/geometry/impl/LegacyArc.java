package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.geometry.IFeatureGeometry;

public class LegacyArc implements IFeatureGeometry {
    public LegacyArc(Rectangle a0, Angle a1, Angle a2) {  }
}
