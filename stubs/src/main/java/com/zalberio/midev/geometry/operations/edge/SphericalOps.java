package com.zalberio.midev.geometry.operations.edge;

import com.zalberio.midev.geometry.DirectPosition;

public class SphericalOps {
    public static void transformTo3DFromLL(DirectPosition a0) { throw new UnsupportedOperationException(); }
    public static void transformToLLFrom3D(DirectPosition a0) { throw new UnsupportedOperationException(); }
    public static double distance(double a0, double a1, double a2, double a3, double a4, double a5, double a6, double a7, double a8, double a9, double a10, double a11, DirectPosition a12) { throw new UnsupportedOperationException(); }
}
