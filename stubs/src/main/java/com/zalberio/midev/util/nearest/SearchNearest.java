// Stand-in for the absent framework: a best-first nearest search over a tree of INearestNode.
package com.zalberio.midev.util.nearest;

import java.util.List;
import java.util.PriorityQueue;

/**
 * Best-first nearest search. Nodes wait in a priority queue ordered by
 * {@link INearestNode#getProxyDistanceToBounds()}; the node with the smallest bound is expanded with
 * {@link ICandidateProcessor#processNode}. The processor keeps the candidates it finds, and the best
 * one is handed out as soon as no queued node can hold anything nearer, that is once its proxy
 * distance is no greater than the smallest bound still queued.
 *
 * <p>The root is expanded first without asking its bound. A bound is read once, when the node is
 * queued. Nodes whose bound exceeds the maximum proxy distance are never expanded, and a candidate
 * beyond it ends the search.</p>
 *
 * @param <T> the node type
 */
public class SearchNearest<T extends INearestNode> {

    private final ICandidateProcessor<T> m_processor;
    private final PriorityQueue<QueuedNode<T>> m_queue = new PriorityQueue<>();
    private final int m_maxCandidates;
    private final double m_maxProxyDistance;

    private T m_root;
    private long m_sequence = 0;
    private int m_returned = 0;
    private boolean m_finished = false;

    private SearchNearest(Builder<T> builder) {
        m_root = builder.m_root;
        m_processor = builder.m_processor;
        m_maxCandidates = builder.m_maxCandidates;
        m_maxProxyDistance = builder.m_maxProxyDistance;
    }

    /**
     * Starts building a search.
     *
     * @param root the node the search starts from
     * @param processor expands nodes and holds the candidates
     * @return a builder; without further settings the search is unlimited
     */
    public static <T extends INearestNode> SearchNearest.Builder<T> newBuilder(T root, ICandidateProcessor<T> processor) {
        return new Builder<>(root, processor);
    }

    /**
     * Runs the search until the next candidate is known.
     *
     * @return the next nearest candidate (as the processor's removeBestCandidate gives it), or null
     *         when the search is over
     */
    public T next() {
        if (m_finished) {
            return null;
        }
        if (m_returned >= m_maxCandidates) {
            finish();
            return null;
        }
        if (m_root != null) {
            T root = m_root;
            m_root = null;
            enqueueChildren(m_processor.processNode(root));
        }
        while (true) {
            QueuedNode<T> head = m_queue.peek();
            if (head != null && head.m_bound > m_maxProxyDistance) {
                // Everything still queued lies beyond the maximum.
                m_queue.clear();
                head = null;
            }
            if (!m_processor.isEmpty()) {
                double best = m_processor.getBestProxyDistance();
                if (head == null || best <= head.m_bound) {
                    if (best > m_maxProxyDistance) {
                        finish();
                        return null;
                    }
                    m_returned++;
                    return m_processor.removeBestCandidate();
                }
            }
            else if (head == null) {
                finish();
                return null;
            }
            m_queue.poll();
            enqueueChildren(m_processor.processNode(head.m_node));
        }
    }

    private void enqueueChildren(List<T> children) {
        if (children == null) {
            return;
        }
        for (T child : children) {
            if (child != null) {
                m_queue.add(new QueuedNode<>(child, child.getProxyDistanceToBounds(), m_sequence++));
            }
        }
    }

    private void finish() {
        m_finished = true;
        m_queue.clear();
    }

    /** A queued node with the bound it had when queued; ties keep queueing order. */
    private static final class QueuedNode<T> implements Comparable<QueuedNode<T>> {
        private final T m_node;
        private final double m_bound;
        private final long m_order;

        QueuedNode(T node, double bound, long order) {
            m_node = node;
            m_bound = bound;
            m_order = order;
        }

        @Override
        public int compareTo(QueuedNode<T> other) {
            int compare = Double.compare(m_bound, other.m_bound);
            return compare != 0 ? compare : Long.compare(m_order, other.m_order);
        }
    }

    /**
     * Settings of a {@link SearchNearest}.
     *
     * @param <T> the node type
     */
    public static class Builder<T extends INearestNode> {
        private final T m_root;
        private final ICandidateProcessor<T> m_processor;
        private int m_maxCandidates = Integer.MAX_VALUE;
        private double m_maxProxyDistance = Double.POSITIVE_INFINITY;

        private Builder(T root, ICandidateProcessor<T> processor) {
            m_root = root;
            m_processor = processor;
        }

        /**
         * Limits how many candidates {@link SearchNearest#next()} returns; zero or less means no limit.
         */
        public Builder<T> withMaximumCandidates(int maxCandidates) {
            m_maxCandidates = maxCandidates > 0 ? maxCandidates : Integer.MAX_VALUE;
            return this;
        }

        /**
         * Skips nodes and ends the search at candidates whose proxy distance exceeds this value.
         */
        public Builder<T> withMaximumProxyDistance(double maxProxyDistance) {
            m_maxProxyDistance = maxProxyDistance;
            return this;
        }

        public SearchNearest<T> build() {
            return new SearchNearest<>(this);
        }
    }
}
