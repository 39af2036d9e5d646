package com.zalberio.midev.dp.tab.pgd.edge;

import com.zalberio.midev.geometry.util.VisitorResult;

public interface ISphericalEdgeVisitor {
    default VisitorResult visit(EdgeType a0, int a1, double a2, double a3, double a4, double a5, double a6, double a7, double a8, double a9, double a10, double a11, double a12, double a13, double a14) { throw new UnsupportedOperationException(); }
}
