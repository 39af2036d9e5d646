// Stand-in for the absent framework: a visitor called once for each item of a traversal.
package com.zalberio.midev.index.rtree;

/**
 * Receives the items of a traversal one at a time.
 *
 * @param <T> the item type
 */
public interface IVisitor<T> {

    void visit(T item);
}
