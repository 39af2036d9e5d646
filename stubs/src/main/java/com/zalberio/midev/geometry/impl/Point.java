package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;

public class Point implements IPoint {
    public Point(SpatialInfo a0, DirectPosition a1) {  }
}
