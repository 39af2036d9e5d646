package com.zalberio.midev.geometry.operations.cartesian.contains;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IMultiPolygon;

public class CartesianContains {
    public static boolean contains(IMultiPolygon a0, DirectPosition a1) { throw new UnsupportedOperationException(); }
}
