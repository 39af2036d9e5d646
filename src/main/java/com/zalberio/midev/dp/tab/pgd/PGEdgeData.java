/*
 * Gives access to one record's edge geometry through its PGD tree, which is read lazily from a
 * PGEdgeDataReader. Nearest-point search builds a DistanceCalculator shared by a distance-ranking
 * node factory and an edge visitor; SearchNearest opens nodes by proxy distance, and the visitor
 * keeps the closest projected point. Bounds-limited visiting walks the tree depth first with a
 * factory that computes no distances. Both paths share the cached root node, which is rebuilt
 * under each call's factory.
 */
package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.dp.tab.pgd.edge.EdgeType;
import com.zalberio.midev.dp.tab.pgd.edge.IEdgeVisitable;
import com.zalberio.midev.dp.tab.pgd.edge.IEdgeVisitor;
import com.zalberio.midev.dp.tab.pgd.edge.ISphericalEdgeVisitor;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.util.VisitorResult;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.nearest.ICandidateProcessor;
import com.zalberio.midev.util.nearest.SearchNearest;

import java.util.Collections;
import java.util.List;

/**
 * Contains an M_2D_EDGE geometry for a feature in a tab file.
 *
 * This class is non-thread safe, but a single instance can be monitor-safely shared only if external locking is used to
 * prevent concurrent access to the owning PGDReader.
 *
 */
public final class PGEdgeData
implements IEdgeVisitable
{
    private final PGEdgeDataReader m_reader;
    private final long m_recordIndex;
    /**
     * Read once on first use; later calls rewrap it with the caller's factory so its distance
     * matches the current search.
     */
    private PGDNode m_rootNode;


    PGEdgeData(PGEdgeDataReader reader, long recordIndex)
    {
        m_reader = reader;
        m_recordIndex = recordIndex;
    }


    /**
     * Finds the nearest point on the M_2D_EDGE geometry to the specified search point.
     *
     * @pre searchPoint is within range.
     * @pre searchPoint.getCoordSys() != null
     *
     * @param searchPoint the search point.
     * @return the nearest point to the specified search point.
     */
    public DirectPosition findNearestPoint(IPoint searchPoint)
    {
        DistanceCalculator distanceCalculator = new DistanceCalculator(searchPoint);
        DistanceEdgeVisitor nearestVisitor = new DistanceEdgeVisitor(m_reader, distanceCalculator);
        DistanceCalculatingPGDNodeFactory nodeFactory = new DistanceCalculatingPGDNodeFactory(distanceCalculator, searchPoint);
 
        // The search's own return value is ignored; the answer comes from the visitor, which
        // records the closest projection among the edges it is handed.
        SearchNearest.newBuilder(getRootNode(nodeFactory), nearestVisitor).withMaximumCandidates(1).build().next();
        // The best point is returned in the search point's coordinate system.
        return nearestVisitor.getBestPoint();
    }


    /**
     * This implementation ignores the coordinate system, and <b>MUST</b> be Cartesian.
     *
     * @pre coordSys.getDirectPositionType() == DirectPositionType.DIRECT_POSITION_CARTESIAN
     */
    @Override
    public VisitorResult visit(IEdgeVisitor visitor, DoubleRect searchMBR)
    {
        // A new distance-free factory on each call keeps distances from an earlier nearest search
        // off the cached root.
        return visit(visitor, searchMBR, getRootNode(new NoDistancePGDNodeFactory()));
    }


    @Override
    public VisitorResult visit(IEdgeVisitor edgeVisitor)
    {
        throw new UnsupportedOperationException();
    }


    @Override
    public VisitorResult visit(ISphericalEdgeVisitor edgeVisitor)
    {
        throw new UnsupportedOperationException();
    }


    private PGDNode getRootNode(IPGDNodeFactory nodeFactory)
    {
        if (m_rootNode == null)
        {
            m_rootNode = m_reader.readRootNode(m_recordIndex, nodeFactory);
        }
        else
        {
            // Rebuilding keeps position, bounds and leaf flag, but recomputes the distance through
            // the new factory.
            m_rootNode = nodeFactory.newPGDNode(m_reader, m_rootNode);
        }

        return m_rootNode;
    }


    private VisitorResult visit(IEdgeVisitor visitor, DoubleRect searchMBR, PGDNode node)
    {
        // Subtrees whose cartesian bounds miss searchMBR are skipped without reading their
        // children.
        if (!node.getBounds().intersects(searchMBR))
        {
            return VisitorResult.CONTINUE;
        }
        else if (node.isLeaf())
        {
            // Only STOP from the visitor is passed up; any other result lets the walk continue.
            return m_reader.visitEdges(node, visitor) == VisitorResult.STOP ? VisitorResult.STOP : VisitorResult.CONTINUE;
        }
        else
        {
            // TODO - Improve the efficiency here.

            List<PGDNode> children = node.getChildren();

            for (PGDNode child : children)
            {
                // The walk is depth first in child order, and a STOP anywhere ends the whole
                // traversal at once.
                if (visit(visitor, searchMBR, child) == VisitorResult.STOP)
                {
                    return VisitorResult.STOP;
                }
            }

            return VisitorResult.CONTINUE;
        }
    }


    /**
     * Serves as both the spherical edge visitor and the nearest-search node processor: internal
     * nodes hand back children to queue, and leaf nodes have their edges measured here.
     */
    private static final class DistanceEdgeVisitor
    implements ISphericalEdgeVisitor, ICandidateProcessor<PGDNode>
    {
        private final PGEdgeDataReader m_reader;
        private final DistanceCalculator m_distanceCalculator;
        private DirectPosition m_bestPoint = new DirectPosition();
        /**
         * Starts at positive infinity, so the first edge measured always becomes the best.
         */
        private double m_bestDistance = Double.POSITIVE_INFINITY;


        DistanceEdgeVisitor(PGEdgeDataReader reader, DistanceCalculator distanceCalculator)
        {
            m_reader = reader;
            m_distanceCalculator = distanceCalculator;
        }


        DirectPosition getBestPoint()
        {
            // Converts the stored point in place and returns that same object.
            m_distanceCalculator.transformFrom3Dll(m_bestPoint);
            return m_bestPoint;
        }


        @Override
        public VisitorResult visit(EdgeType type, int subGeometryID,
                                   double x1, double y1,
                                   double x2, double y2,
                                   double transAX, double transAY, double transAZ,
                                   double transBX, double transBY, double transBZ,
                                   double cpX, double cpY, double cpZ)
        {
            DirectPosition projectedPt = new DirectPosition();
            final double distance = m_distanceCalculator.proxyDistance(transAX, transAY, transAZ, transBX, transBY, transBZ, cpX, cpY, cpZ, projectedPt);
            // The strict comparison keeps the earlier edge when two distances tie.
            if (distance < m_bestDistance)
            {
                m_bestDistance = distance;
                m_bestPoint.set(projectedPt);
            }
            // Always continues, so every edge of the leaf is measured.
            return VisitorResult.CONTINUE;
        }


        public double getBestProxyDistance()
        {
            return m_bestDistance;
        }


        @Override
        public List<PGDNode> processNode(PGDNode node)
        {
            if (node.isCandidateLevel())
            {
                // Leaf edges are measured here, and nothing is queued below the leaf.
                m_reader.visitEdges(node, this);
                return Collections.emptyList();
            }
            else
            {
                return node.getChildren();
            }
        }


        @Override
        public PGDNode removeBestCandidate()
        {
            // Never called.
            return null;
        }


        public boolean isEmpty()
        {
            // Never called.
            return false;
        }
    }
}
