// Stand-in for the absent framework: a node of a best-first nearest search, ranked by a lower bound of its distance.
package com.zalberio.midev.util.nearest;

/**
 * A node visited by {@link SearchNearest}. Nodes are queued by the lower bound returned here, which
 * must not exceed the proxy distance of any candidate the node can produce.
 */
public interface INearestNode {

    /**
     * @return the lower bound, in the search's proxy-distance scale, of the distance from the search
     *         geometry to anything below this node
     */
    double getProxyDistanceToBounds();
}
