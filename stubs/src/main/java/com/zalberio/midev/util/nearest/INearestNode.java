package com.zalberio.midev.util.nearest;

public interface INearestNode {
    default double getProxyDistanceToBounds() { throw new UnsupportedOperationException(); }
}
