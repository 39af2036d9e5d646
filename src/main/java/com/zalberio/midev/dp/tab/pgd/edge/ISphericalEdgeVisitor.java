package com.zalberio.midev.dp.tab.pgd.edge;

import com.zalberio.midev.geometry.util.VisitorResult;

/**
 * Callback for one edge on the sphere: the planar (longitude/latitude) end points together with
 * their 3-D unit-sphere vectors and the cross product of those vectors. A POINT comes in with
 * both ends equal.
 */
public interface ISphericalEdgeVisitor
{
	/**
	 *
	 * @param type type of edge
	 * @param subGeometryID which sub geometry this edge is in
	 * @param x1 x of first point
	 * @param y1 y of first point
	 * @param x2 x of second point
	 * @param y2 y of second point
	 * @param transAX x of the first point as a 3-D unit-sphere vector
	 * @param transAY y of the first point as a 3-D unit-sphere vector
	 * @param transAZ z of the first point as a 3-D unit-sphere vector
	 * @param transBX x of the second point as a 3-D unit-sphere vector
	 * @param transBY y of the second point as a 3-D unit-sphere vector
	 * @param transBZ z of the second point as a 3-D unit-sphere vector
	 * @param crossX x of the cross product A x B
	 * @param crossY y of the cross product A x B
	 * @param crossZ z of the cross product A x B
	 * @return whether to continue or stop visiting.
	 */
	public VisitorResult visit(
			EdgeType type,
			int subGeometryID,
			double x1,
			double y1,
			double x2,
			double y2,
			double transAX,
			double transAY,
			double transAZ,
			double transBX,
			double transBY,
			double transBZ,
			double crossX,
			double crossY,
			double crossZ);
}
