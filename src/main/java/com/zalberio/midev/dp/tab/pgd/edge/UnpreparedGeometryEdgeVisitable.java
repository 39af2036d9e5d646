/*
 * Walks a geometry tree depth first and hands each straight edge between consecutive control
 * points to an IEdgeVisitor, tagged with an EdgeType and a sub-geometry id. The id lives in one
 * MutableInt per visit call, and only the multi-feature and multi-polygon loops advance it, so the
 * rings of one polygon and the members of a multi-curve or multi-point share an id. A search
 * rectangle lets each level skip parts whose envelope misses it. A STOP from the visitor returns
 * up through every level at once. The spherical visit reuses the planar walk and adds 3D positions
 * for each edge.
 */
package com.zalberio.midev.dp.tab.pgd.edge;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.operations.edge.SphericalOps;
import com.zalberio.midev.geometry.util.LegacyGeometryUtilities;
import com.zalberio.midev.geometry.util.VisitorResult;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.util.DoubleRect;

import java.util.Iterator;

import org.apache.commons.lang3.mutable.MutableInt;

public final class UnpreparedGeometryEdgeVisitable implements IEdgeVisitable
{
	/**
	 * Sentinel compared by reference: only this instance skips the envelope tests, so a caller's
	 * own infinite rectangle still runs them.
	 */
	private static final DoubleRect ALL = new DoubleRect(
					Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
					Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

	private final IGeometry m_geometry;

	public UnpreparedGeometryEdgeVisitable(final IGeometry geometry)
	{
		// visitGeometry throws IllegalArgumentException on rectangle, rounded rectangle, ellipse,
		// legacy text and legacy arc types, so walking depends on this conversion leaving none of
		// them.
		m_geometry = LegacyGeometryUtilities.toNonLegacyGeometry(geometry);
	}

	@Override
	public VisitorResult visit(final IEdgeVisitor visitor)
	{
		// A fresh counter per call means the ids a visitor sees start at 0 on every walk.
		final MutableInt subGeometryId = new MutableInt(0);
		
		return visitGeometry(visitor, subGeometryId, m_geometry, ALL);
	}


	private static VisitorResult visitGeometry(final IEdgeVisitor visitor,
											   final MutableInt subGeometryId,
											   final IGeometry geometry,
											   final DoubleRect searchMBR)
	{
		// A lone RING is reported as EXTERIOR_RING and a LINE_STRING as CURVE; legacy types and
		// any type not listed throw IllegalArgumentException.
		switch (geometry.getType())
		{
			/** Geometry Types - start */
			case CURVE:
				return visitCurve(visitor, subGeometryId, (ICurve) geometry, searchMBR);

			case LINE_STRING:
				return visitCurveSegment(visitor, subGeometryId, (ICurveSegment) geometry, EdgeType.CURVE, searchMBR);

			case RING:
				return visitRing(visitor, subGeometryId, (IRing) geometry, EdgeType.EXTERIOR_RING, searchMBR);

			case POINT:
				return visitPoint(visitor, subGeometryId, (IPoint) geometry, searchMBR);

			case POLYGON:
				return visitPolygon(visitor, subGeometryId, (IPolygon) geometry, searchMBR);

			case MULTI_CURVE:
				return visitMultiCurve(visitor, subGeometryId, (IMultiCurve) geometry, searchMBR);

			case MULTI_FEATURE_GEOMETRY:
				return visitMultiFeatureGeometry(visitor, subGeometryId, (IMultiFeatureGeometry) geometry, searchMBR);

			case MULTI_POINT:
				return visitMultiPoint(visitor, subGeometryId, (IMultiPoint) geometry, searchMBR);

			case MULTI_POLYGON:
				return visitMultiPolygon(visitor, subGeometryId, (IMultiPolygon) geometry, searchMBR);
			/** Geometry Types - end */

			/** Legacy Geometry Types - start */
			case RECTANGLE:
			case ROUNDED_RECTANGLE:
			case ELLIPSE:
			case LEGACY_TEXT:
			case LEGACY_ARC:
				throw new IllegalArgumentException("Unexpected legacy type: " + geometry.getType());
			/** Legacy Geometry Types - end */

			default:
				throw new IllegalArgumentException("Unexpected type; " + geometry.getType());
		}
	}

	private static VisitorResult visitMultiFeatureGeometry(final IEdgeVisitor visitor,
						  		   	 						 final MutableInt subGeometryId,
						 	 								 final IMultiFeatureGeometry multiFeatureGeometry,
						 	 								 final DoubleRect searchMBR)
	{
		if (searchMBR != ALL && !intersects(searchMBR, multiFeatureGeometry.getEnvelope()))
		{
			return VisitorResult.CONTINUE;
		}

		for (IFeatureGeometry featureGeometry : multiFeatureGeometry)
		{
			if (visitGeometry(visitor, subGeometryId, featureGeometry, searchMBR) == VisitorResult.STOP)
			{
				return VisitorResult.STOP;
			}
			// Advanced after each member, even a nested member that advanced it itself: a member
			// multi-polygon of two polygons uses ids 0 and 1 and leaves 2, and this line makes the
			// next member 3. A STOP returns before advancing.
			subGeometryId.increment();
		}

		return VisitorResult.CONTINUE;
	}

	private static VisitorResult visitMultiPolygon(final IEdgeVisitor visitor,
						  		   	 						 final MutableInt subGeometryId,
						  		   	 						 final IMultiPolygon multiPolygon,
						  		   	 						 final DoubleRect searchMBR)
	{
		if (searchMBR != ALL && !intersects(searchMBR, multiPolygon.getEnvelope()))
		{
			return VisitorResult.CONTINUE;
		}

		for (IPolygon polygon : multiPolygon)
		{
			if (visitPolygon(visitor, subGeometryId, polygon, searchMBR) == VisitorResult.STOP)
			{
				return VisitorResult.STOP;
			}
			// Each polygon gets its own id, while all of its rings share it.
			subGeometryId.increment();
		}

		return VisitorResult.CONTINUE;
	}

	private static VisitorResult visitPolygon(final IEdgeVisitor visitor,
		   	 						 		  final MutableInt subGeometryId,
						  		   	 		  final IPolygon polygon,
						  		   	 		  final DoubleRect searchMBR)
	{
		if (searchMBR != ALL && !intersects(searchMBR, polygon.getEnvelope()))
		{
			return VisitorResult.CONTINUE;
		}

		VisitorResult visitorResult;

		// Exterior ring first, then holes, all under the polygon's id, so crossings of a hole add
		// to the same count as the exterior rather than starting a new one.
		visitorResult = visitRing(visitor, subGeometryId, polygon.getExteriorRing(), EdgeType.EXTERIOR_RING, searchMBR);
		if (visitorResult == VisitorResult.STOP)
		{
			return VisitorResult.STOP;
		}

		final Iterator<IRing> interiorRingIterator = polygon.getInteriorRingIterator();
		while (interiorRingIterator.hasNext())
		{
			final IRing interiorRing = interiorRingIterator.next();
			if (visitRing(visitor, subGeometryId, interiorRing, EdgeType.INTERIOR_RING, searchMBR) == VisitorResult.STOP)
			{
				return VisitorResult.STOP;
			}
		}

		return VisitorResult.CONTINUE;
	}

	private static VisitorResult visitRing(final IEdgeVisitor visitor,
		   	 						 		  final MutableInt subGeometryId,
						  		   	 		  final IRing ring,
						  		   	 		  final EdgeType edgeType,
						  		   	 		  final DoubleRect searchMBR)
	{
		if (searchMBR != ALL && !intersects(searchMBR, ring.getEnvelope()))
		{
			return VisitorResult.CONTINUE;
		}

		VisitorResult visitorResult;
		for (ICurveSegment curveSegment : ring)
		{
			visitorResult = visitCurveSegment(visitor, subGeometryId, curveSegment, edgeType, searchMBR);
			if (visitorResult == VisitorResult.STOP)
			{
				return VisitorResult.STOP;
			}
		}

		return VisitorResult.CONTINUE;
	}

	private static VisitorResult visitMultiCurve(final IEdgeVisitor visitor,
						                               final MutableInt subGeometryId,
						  		   							   final IMultiCurve multiCurve,
						  		   							   final DoubleRect searchMBR)
	{
		if (searchMBR != ALL && !intersects(searchMBR, multiCurve.getEnvelope()))
		{
			return VisitorResult.CONTINUE;
		}

		// No increment here: every curve of a multi-curve, like every point of a multi-point,
		// reports the same id.
		for (ICurve curve : multiCurve)
		{
			if (visitCurve(visitor, subGeometryId, curve, searchMBR) == VisitorResult.STOP)
			{
				return VisitorResult.STOP;
			}
		}

		return VisitorResult.CONTINUE;
	}

	private static VisitorResult visitMultiPoint(final IEdgeVisitor visitor,
													   final MutableInt subGeometryId,
													   final IMultiPoint multiPoint,
													   final DoubleRect searchMBR)
	{
		if (searchMBR != ALL && !intersects(searchMBR, multiPoint.getEnvelope()))
		{
			return VisitorResult.CONTINUE;
		}

		for (IPoint point : multiPoint)
		{
			if (visitPoint(visitor, subGeometryId, point, searchMBR) == VisitorResult.STOP)
			{
				return VisitorResult.STOP;
			}
		}

		return VisitorResult.CONTINUE;
	}

	private static VisitorResult visitCurve(final IEdgeVisitor visitor,
											 final MutableInt subGeometryId,
						  		   			 final ICurve curve,
						  		   			 final DoubleRect searchMBR)
	{
		if (searchMBR != ALL && !intersects(searchMBR, curve.getEnvelope()))
		{
			return VisitorResult.CONTINUE;
		}

		VisitorResult segResult;

		for (ICurveSegment curveSegment : curve)
		{
			segResult = visitCurveSegment(visitor, subGeometryId, curveSegment, EdgeType.CURVE, searchMBR);
			if (segResult == VisitorResult.STOP)
			{
				return VisitorResult.STOP;
			}
		}

		return VisitorResult.CONTINUE;
	}

	private static VisitorResult visitCurveSegment(final IEdgeVisitor visitor,
		   										 final MutableInt subGeometryId,
			   									 final ICurveSegment curveSegment,
			   									 final EdgeType edgeType,
			   									 final DoubleRect searchMBR)
	{
		// The envelope test covers the whole segment, so once it passes every edge of the segment
		// is visited even if that edge alone misses the rectangle; visitors must make their own
		// exact tests.
		if (searchMBR != ALL && !intersects(searchMBR, curveSegment.getEnvelope()))
		{
			return VisitorResult.CONTINUE;
		}

		final IDirectPositionIterator i = curveSegment.getControlPointIterator();
		final DirectPosition left = new DirectPosition();
		final DirectPosition right = new DirectPosition();
		
		// With n control points the loop yields n - 1 edges: (0,0),(1,0),(1,1) give (0,0)-(1,0)
		// then (1,0)-(1,1); zero or one control point gives none.
		if (i.hasNext())
		{
			// get the first one
			i.nextDirectPosition(left);
			VisitorResult visitorResult;

			while (i.hasNext())
			{
				i.nextDirectPosition(right);
				visitorResult = visitor.visit(edgeType, subGeometryId.getValue(), left.getX(), left.getY(), right.getX(), right.getY());
				if (visitorResult == VisitorResult.STOP)
				{
					return VisitorResult.STOP;
				}
				// the end of this edge is the beginning of the next
				left.set(right);
			}
		}

		return VisitorResult.CONTINUE;
	}

	private static VisitorResult visitPoint(final IEdgeVisitor visitor,
						  		   	 		final MutableInt subGeometryId,
						  		   	 		final IPoint point,
						  		   	 		final DoubleRect searchMBR)
	{
		// Points have no envelope, so the coordinate itself is tested against the rectangle.
		if (searchMBR != ALL && !searchMBR.intersects(point.getX(), point.getY()))
		{
			return VisitorResult.CONTINUE;
		}
		final double x = point.getX();
		final double y = point.getY();

		// Reported as a zero-length edge whose two ends both equal the point.
		return visitor.visit(EdgeType.POINT, subGeometryId.getValue(), x, y, x, y);
	}

	/**
	 * Closed-interval overlap on both axes, so touching counts: a rectangle maxX of 5 against an
	 * envelope LLX of 5 passes.
	 */
	private static boolean intersects(final DoubleRect mbr, final Envelope envelope)
	{
		return  mbr.getMinX() <= envelope.getURX() &&
				mbr.getMaxX() >= envelope.getLLX() &&
				mbr.getMinY() <= envelope.getURY() &&
				mbr.getMaxY() >= envelope.getLLY();
	}

	@Override
	public VisitorResult visit(final IEdgeVisitor visitor, final DoubleRect searchMBR)
	{
		final MutableInt subGeometryId = new MutableInt(0);
		// Same walk as the one-argument visit but pruned by the caller's rectangle, again with ids
		// starting at 0.
		return visitGeometry(visitor, subGeometryId, m_geometry, searchMBR);
	}

	@Override
	public VisitorResult visit(final ISphericalEdgeVisitor visitor)
	{
		// Each endpoint is transformed into a coordinate system normalized for spherical
		// computation and then converted to 3D; the visitor gets the original planar coordinates,
		// both 3D positions and their cross product, with no search rectangle applied.
		final CoordSys targetCSys = CoordSysUtilities.normalizeForDistanceCalculation(m_geometry.getCoordSys(), ComputationType.SPHERICAL);
		final CoordTransform transform = m_geometry.getCoordSys().createCoordTransform(targetCSys);
		// pt1 and pt2 are overwritten for every edge, so only their values, not the objects, reach
		// the visitor.
		final DirectPosition pt1 = new DirectPosition();
		final DirectPosition pt2 = new DirectPosition();
		
		return visit(new IEdgeVisitor()
		{
			@Override
			public VisitorResult visit(final EdgeType type, final int subGeometryID, final double x1, final double y1, final double x2, final double y2)
			{
				pt1.setXY(x1, y1);
				transform.transform(pt1, pt1);
				pt2.setXY(x2, y2);
				transform.transform(pt2, pt2);
				
				SphericalOps.transformTo3DFromLL(pt1);
				SphericalOps.transformTo3DFromLL(pt2);

				// The cross product of the two 3D positions is normal to the plane through the
				// origin and both points.
				final DirectPosition cross = crossProduct(pt1, pt2);
				return visitor.visit(type, subGeometryID, x1, y1, x2, y2,
						pt1.getX(), pt1.getY(), pt1.getZ(),
						pt2.getX(), pt2.getY(), pt2.getZ(),
						cross.getX(), cross.getY(), cross.getZ());
			}
		});
	}

	/**
	 * Right-handed cross product: A = (1,0,0) and B = (0,1,0) give (0*0 - 0*1, 0*0 - 1*0, 1*1 -
	 * 0*0) = (0,0,1).
	 */
	private static DirectPosition crossProduct(final DirectPosition A, final DirectPosition B)
	{
		// A x B
		return new DirectPosition(A.getY() * B.getZ() - A.getZ() * B.getY(),
				A.getZ() * B.getX() - A.getX() * B.getZ(),
				A.getX() * B.getY() - A.getY() * B.getX());
	}
}
