/*
 * Adapts a planar edge visitor to the spherical edge traversal: each edge's type, sub-geometry id
 * and planar endpoints are passed on, while the spherical endpoints and cross product are dropped.
 */
package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.dp.tab.pgd.edge.EdgeType;
import com.zalberio.midev.dp.tab.pgd.edge.IEdgeVisitor;
import com.zalberio.midev.dp.tab.pgd.edge.ISphericalEdgeVisitor;
import com.zalberio.midev.geometry.util.VisitorResult;

final class SphericalVisitorAdapter implements ISphericalEdgeVisitor
{
    private final IEdgeVisitor m_visitor;
    
    SphericalVisitorAdapter(final IEdgeVisitor visitor)
    {
        this.m_visitor = visitor;
    }

    @Override
    public VisitorResult visit(final EdgeType type, final int subGeometryID,
        final double x1, final double y1, final double x2, final double y2,
        final double transAX, final double transAY, final double transAZ,
        final double transBX, final double transBY, final double transBZ,
        final double crossX, final double crossY, final double crossZ) {

        // The wrapped visitor's result is returned unchanged, so a STOP from it ends the leaf edge
        // loop in the reader.
        return m_visitor.visit(type, subGeometryID, x1, y1, x2, y2);
    }  
}
