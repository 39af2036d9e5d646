package com.zalberio.midev.dp.tab.pgd.edge;

import com.zalberio.midev.geometry.util.VisitorResult;

/**
 * Callback for one edge; a POINT comes in with both ends equal.
 */
public interface IEdgeVisitor
{
	/**
	 *
	 * @param type type of edge
	 * @param subGeometryId which sub geometry this edge is in
	 * @param x1 x of first point
	 * @param y1 y of first point
	 * @param x2 x of second point
	 * @param y2 y of second point
	 * @return whether to continue or stop visiting.
	 */
	public VisitorResult visit(
			EdgeType type,
			int subGeometryId,
			double x1,
			double y1,
			double x2,
			double y2);
}
