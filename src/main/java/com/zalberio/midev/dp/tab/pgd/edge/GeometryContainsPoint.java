/*
 * Decides whether a point lies in or on a geometry by visiting its edges up to twice. The first
 * visit is limited to the leftward horizontal ray from the point. It stops as soon as the point
 * lies exactly on a curve edge or equals a point, and otherwise counts ring-edge crossings of the
 * ray per sub-geometry id, where any odd count means inside. Failing both, a second visit limited
 * to the point itself looks for a ring edge through it.
 */
package com.zalberio.midev.dp.tab.pgd.edge;

import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.operations.cartesian.contains.RingContainsPoint;
import com.zalberio.midev.geometry.operations.cartesian.intersects.PointOnLine;
import com.zalberio.midev.geometry.util.VisitorResult;
import com.zalberio.midev.util.DoubleRect;

import gnu.trove.map.TIntIntMap;
import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.procedure.TIntProcedure;

public final class GeometryContainsPoint
{
    public static boolean contains(final IGeometry left, final double ptX, final double ptY)
    {
        if (left instanceof IEdgeVisitable)
        {
            return contains((IEdgeVisitable) left, ptX, ptY);
        }
        else
        {
			return contains(new UnpreparedGeometryEdgeVisitable(left), ptX, ptY);
        }
    }

	public static boolean contains(final IEdgeVisitable left, final double ptX, final double ptY)
	{
        // With UnpreparedGeometryEdgeVisitable all rings of a polygon share one id, so for a point
        // in a hole the exterior and the hole each cross the ray once, giving 2: even, so outside.
        final TIntIntMap jordanCounts = new TIntIntHashMap();

		final DoubleRect searchMbr = new DoubleRect(ptX, ptY, ptX, ptY);
		// Stretching minX to negative infinity turns the point rectangle into the leftward ray,
		// letting a visitable skip edges whose extent misses it.
		searchMbr.setMinX(Double.NEGATIVE_INFINITY);

		final VisitorResult finalVisitorResult = left.visit(new IEdgeVisitor()
		{
			@Override
			public VisitorResult visit(final EdgeType type, final int subGeometryID, final double x1, final double y1, final double x2, final double y2)
			{
				switch (type)
				{
					case CURVE:
						// The x-range test drops edges lying wholly left of the point, which the
						// ray rectangle still admits, before the zero-tolerance pointOnLine test.
						if (((ptX <= x1) || (ptX <= x2)) && (ptX >= x1 || ptX >= x2) && (PointOnLine.pointOnLine(x1, y1, x2, y2, ptX, ptY, 0.0)))
						{
							return VisitorResult.STOP;
						}
						return VisitorResult.CONTINUE;

					case EXTERIOR_RING:
					case INTERIOR_RING:
		                if (RingContainsPoint.intersectLeftRay(x1, y1, x2, y2, ptX, ptY))
		                {
		                    jordanCounts.adjustOrPutValue(subGeometryID, 1, 1);
		                }
						return VisitorResult.CONTINUE;

					case POINT:
						if (x1 == ptX && y1 == ptY)
						{
							return VisitorResult.STOP;
						}
						return VisitorResult.CONTINUE;

					default:
						throw new IllegalArgumentException("Unhandled EdgeType: " + type);
				}
			}
		}, searchMbr);

		if (finalVisitorResult == VisitorResult.STOP)
		{
			return true; // the point lies on a curve or matches a point
		}

        // contained if any sub geometry has an odd number of left-ray crossings
        boolean jordanContained = !jordanCounts.forEachValue(new TIntProcedure()
        {
            @Override
            public boolean execute(final int value)
            {
                // An odd count returns false, which ends forEachValue with false and sets
                // jordanContained; an empty map gives true, so no ring crossings means not
                // contained by this test.
                return (value % 2) == 0;
            }
        });

		if (jordanContained)
		{
			return true;
		}

		// otherwise the point may still lie on a ring boundary
		return checkOnBoundary(left, ptX, ptY);
	}

	/**
	 * Boundary check for rings only: curves and points were settled in the first visit and are
	 * ignored here.
	 */
	private static boolean checkOnBoundary(final IEdgeVisitable left, final double ptX, final double ptY)
	{
        final DoubleRect searchMbr = new DoubleRect(ptX, ptY, ptX, ptY);

		final VisitorResult finalVisitorResult = left.visit(new IEdgeVisitor()
		{
			@Override
			public VisitorResult visit(final EdgeType type, final int subGeometryID, final double x1, final double y1, final double x2, final double y2)
			{
				switch (type)
				{
					case CURVE:
						break;

					case EXTERIOR_RING:
					case INTERIOR_RING:
						// A ring edge counts when its bounding box holds the point and the point
						// is on the edge or equals its first endpoint.
						if (((ptX <= x1) || (ptX <= x2)) &&
								(ptX >= x1 || ptX >= x2) &&
								((ptY <= y1) || (ptY <= y2)) &&
								(ptY >= y1 || ptY >= y2) &&
								(PointOnLine.pointOnLine(x1, y1, x2, y2, ptX, ptY, 0.0) || (x1 == ptX && y1 == ptY)))
						{
							return VisitorResult.STOP;
						}
						break;

					case POINT:
						break;
				}
				return VisitorResult.CONTINUE;
			}
		}, searchMbr);

		return finalVisitorResult == VisitorResult.STOP;
	}
}
