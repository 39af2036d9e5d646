/*
 * Feeds a geometry's edges to a planar visitor, optionally limited to a search rectangle, or to a
 * spherical visitor.
 */
package com.zalberio.midev.dp.tab.pgd.edge;

import com.zalberio.midev.geometry.util.VisitorResult;
import com.zalberio.midev.util.DoubleRect;

public interface IEdgeVisitable
{
	public VisitorResult visit(IEdgeVisitor visitor);
	public VisitorResult visit(IEdgeVisitor visitor, DoubleRect searchMBR);
	public VisitorResult visit(ISphericalEdgeVisitor visitor);
}
