/*
 * Holds one node of a record's PGD tree as read by a PGEdgeDataReader: its buffer position,
 * cartesian and spherical bounds, group offset, leaf flag, and a proxy distance fixed when the
 * node is built. Children are read on demand through the reader with the same factory, so one
 * search uses one distance rule throughout.
 */
package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.nearest.INearestNode;

import java.util.List;

final class PGDNode
implements INearestNode
{
    private final PGEdgeDataReader m_reader;
    private final int m_nodePosition;
    private final DoubleRect m_bounds;
    private final double[] m_sphericalBounds;
    private final int m_groupOffset;
    private final boolean m_isLeaf;
    private final double m_minDistanceToBounds;
    private final IPGDNodeFactory m_nodeFactory;


    PGDNode(PGEdgeDataReader reader, int nodeBufferPosition, DoubleRect bounds, double[] sphericalBounds, int groupOffset, boolean isLeaf, double minDistanceToBounds, IPGDNodeFactory nodeFactory)
    {
        m_reader = reader;
        m_nodePosition = nodeBufferPosition;
        m_bounds = bounds;
        m_sphericalBounds = sphericalBounds;
        m_groupOffset = groupOffset;
        m_isLeaf = isLeaf;
        m_minDistanceToBounds = minDistanceToBounds;
        m_nodeFactory = nodeFactory;
    }


    boolean isLeaf()
    {
        return m_isLeaf;
    }

    DoubleRect getBounds()
    {
        return m_bounds;
    }

    double[] getSphericalBounds()
    {
        return m_sphericalBounds;
    }

    int getNodePosition()
    {
        return m_nodePosition;
    }

    int getGroupOffset()
    {
        return m_groupOffset;
    }

    public double getProxyDistanceToBounds()
    {
        return m_minDistanceToBounds;
    }


    /**
     * Leaves are the level whose edges a nearest search measures directly.
     */
    boolean isCandidateLevel()
    {
        return m_isLeaf;
    }


    public List<PGDNode> getChildren()
    {
        // No result is kept here; each call asks the reader again.
        return m_reader.readChildren(this, m_nodeFactory);
    }
}
