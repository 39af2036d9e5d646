/*
 * Builds PGD tree nodes that carry a proxy distance from one fixed search point, so a nearest
 * search can rank nodes before opening them. When a node's box does not contain the point, it
 * picks the box edge facing the point, forms that edge's great-circle normal and asks the
 * DistanceCalculator for the distance.
 */
package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.util.DoubleRect;

public final class DistanceCalculatingPGDNodeFactory
implements IPGDNodeFactory
{
    /**
     * Shared with the edge visitor of the same search, so nodes and edges are measured from the
     * same transformed point.
     */
    private final DistanceCalculator m_distanceCalculator;
    private final IPoint m_searchPoint;


    public DistanceCalculatingPGDNodeFactory(DistanceCalculator distanceCalculator, IPoint searchPoint)
    {
        m_distanceCalculator = distanceCalculator;
        m_searchPoint = searchPoint;
    }


    @Override
    public PGDNode newPGDNode(PGEdgeDataReader reader, int nodePosition, DoubleRect cartBounds, double[] sphericalBounds, int groupOffset, boolean isLeaf)
    {
        final double distance;
        // A null search point, or one inside the cartesian box, gives distance 0, so the node
        // ranks no later than any node with a positive distance.
        if (m_searchPoint == null || cartBounds.contains(m_searchPoint.getDirectPosition()))
        {
            distance = 0.0;
        }
        else
        {
            // Pick the bounds edge facing the search point
            double transAX, transAY, transAZ, transBX, transBY, transBZ;
            // sphericalBounds is read as four 3D corners of three values each: left edge corners 0
            // and 1, right edge 3 and 2, bottom edge 0 and 3, top edge 1 and 2. X is tested first,
            // so a point both left of and below the box uses the left edge.
            if (m_searchPoint.getX() < cartBounds.getMinX())
            {
                transAX = sphericalBounds[0];
                transAY = sphericalBounds[1];
                transAZ = sphericalBounds[2];
                transBX = sphericalBounds[3];
                transBY = sphericalBounds[4];
                transBZ = sphericalBounds[5];
            }
            else if (m_searchPoint.getX() > cartBounds.getMaxX())
            {
                transAX = sphericalBounds[9];
                transAY = sphericalBounds[10];
                transAZ = sphericalBounds[11];
                transBX = sphericalBounds[6];
                transBY = sphericalBounds[7];
                transBZ = sphericalBounds[8];
            }
            else if (m_searchPoint.getY() < cartBounds.getMinY())
            {
                transAX = sphericalBounds[0];
                transAY = sphericalBounds[1];
                transAZ = sphericalBounds[2];
                transBX = sphericalBounds[9];
                transBY = sphericalBounds[10];
                transBZ = sphericalBounds[11];
            }
            else
            {
                transAX = sphericalBounds[3];
                transAY = sphericalBounds[4];
                transAZ = sphericalBounds[5];
                transBX = sphericalBounds[6];
                transBY = sphericalBounds[7];
                transBZ = sphericalBounds[8];
            }

            // The cross product A × B is the normal of the plane through the origin and both
            // corners, which is the plane of the edge's great circle.
            double cpX = transAY * transBZ - transAZ * transBY;
            double cpY = transAZ * transBX - transAX * transBZ;
            double cpZ = transAX * transBY - transAY * transBX;

            // The projected point is null because only the distance is wanted here.
            distance = m_distanceCalculator.proxyDistance(transAX, transAY, transAZ, transBX, transBY, transBZ, cpX, cpY, cpZ, null);
        }


        return new PGDNode(reader, nodePosition, cartBounds, sphericalBounds, groupOffset, isLeaf, distance, this);
    }

    /**
     * Rebuilds a node made under another factory and recomputes its distance for this factory's
     * search point.
     */
    @Override
    public PGDNode newPGDNode(PGEdgeDataReader reader, PGDNode nodeToCopy)
    {
        return newPGDNode(reader, nodeToCopy.getNodePosition(), nodeToCopy.getBounds(), nodeToCopy.getSphericalBounds(), nodeToCopy.getGroupOffset(), nodeToCopy.isLeaf());
    }
}
