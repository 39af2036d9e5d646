package com.zalberio.midev.util.nearest;

import java.util.List;

public interface ICandidateProcessor<T extends INearestNode> {
    default List<T> processNode(T a0) { throw new UnsupportedOperationException(); }
    default T removeBestCandidate() { throw new UnsupportedOperationException(); }
    default double getBestProxyDistance() { throw new UnsupportedOperationException(); }
    default boolean isEmpty() { throw new UnsupportedOperationException(); }
}
