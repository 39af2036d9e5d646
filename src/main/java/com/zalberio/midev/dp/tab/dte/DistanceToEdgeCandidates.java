package com.zalberio.midev.dp.tab.dte;

import com.zalberio.midev.util.nearest.ICandidateProcessor;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * <p>Accepts promising {@link DTENode} objects during a blind search of a
 * tree nearest and/or containing search. This class maintains a priority
 * queue of candidate nodes, ordering containing nodes first.
 * For internal {@link DTENode} objects the children are returned. The leaf
 * {@link DTENode} objects (which represent per-node actual geometries) are
 * added if their proxy distance metric is reasonable.</p>
 */
public final class DistanceToEdgeCandidates implements ICandidateProcessor<DTENode>
{

    //------------------------------------------------------
    // Class members
    //------------------------------------------------------

    private static class MostInsideToMostOutsideOrder implements Comparator<DTENode>
    {

        //------------------------------------------------------
        // Interface Comparator
        //------------------------------------------------------

        public int compare(DTENode o1, DTENode o2)
        {
            // Negated so containing nodes sort before non-containing ones.
            int compare = -Boolean.compare(o1.isWithin(), o2.isWithin());

            if (compare == 0)
            {
                double d1 = o1.getActualDistance();
                double d2 = o2.getActualDistance();
                compare = d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);

                // Among containing nodes the order is reversed so the one deepest inside, farthest
                // from its edge, comes first.
                if (o1.isWithin())
                {
                    compare = -compare;
                }
            }

            return compare;
        }

    }

    /**
     * The head is always the best candidate under this order; the initial capacity is only a
     * sizing hint.
     */
    private final PriorityQueue<DTENode> m_candidates =
        new PriorityQueue<DTENode>(11, new MostInsideToMostOutsideOrder());

    /**
     * The maximum consideration value based on a proxy distance metric. This
     * is set upon construction.
     */
    private final double m_maxProxyDistance;

    //------------------------------------------------------
    // Constructor
    //------------------------------------------------------

    /**
     * Construct the processor.
     *
     * @param maxProxyDistance The maximum proxy distance value.
     */
    public DistanceToEdgeCandidates(double maxProxyDistance)
    {
        m_maxProxyDistance = maxProxyDistance;
    }

    public double getBestProxyDistance()
    {
        // Throws NullPointerException when no candidate has been accepted yet.
        return m_candidates.peek().getProxyDistanceSquared();
    }

    //------------------------------------------------------
    // Interface ICandidateProcessor
    //------------------------------------------------------

    /**
     * @see ICandidateProcessor#processNode(INearestNode)
     */
    public List<DTENode> processNode(DTENode node)
    {
        // Leaf nodes are kept or dropped here; internal nodes return their children for further
        // search.
        if (node.isCandidateLevel())
        {
            // only keep candidates within the maximum proxy distance
            if (node.getProxyDistanceSquared() <= m_maxProxyDistance)
            {
                m_candidates.add(node);
            }

            return Collections.emptyList();
        }
        else
        {
            return node.getChildren();
        }
    }

    /**
     * @see ICandidateProcessor#removeBestCandidate()
     */
    public DTENode removeBestCandidate()
    {
        // Throws NoSuchElementException when empty; check isEmpty first.
        return m_candidates.remove();
    }

    public boolean isEmpty()
    {
        return m_candidates.isEmpty();
    }

}
