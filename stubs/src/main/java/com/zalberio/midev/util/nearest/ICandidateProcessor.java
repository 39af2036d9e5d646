// Stand-in for the absent framework: expands nodes of a nearest search and holds the candidates found so far.
package com.zalberio.midev.util.nearest;

import java.util.List;

/**
 * The caller's side of a {@link SearchNearest}: it turns a node into the child nodes to queue, keeps
 * the candidates it accepts and hands them back best first.
 *
 * @param <T> the node type
 */
public interface ICandidateProcessor<T extends INearestNode> {

    /**
     * Expands a node taken from the search queue.
     *
     * @param node the node with the smallest bound still queued
     * @return the child nodes to queue (possibly empty); candidate nodes are kept by the processor
     */
    List<T> processNode(T node);

    /**
     * Removes and returns the best candidate held; only called when {@link #isEmpty()} is false.
     */
    T removeBestCandidate();

    /**
     * @return the proxy distance of the best candidate held; only called when {@link #isEmpty()} is false
     */
    double getBestProxyDistance();

    /**
     * @return true when no candidate is held
     */
    boolean isEmpty();
}
