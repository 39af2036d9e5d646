package com.zalberio.midev.geometry;

public interface IPoint extends IFeatureGeometry {
    default DirectPosition getDirectPosition() { throw new UnsupportedOperationException(); }
    default double getX() { throw new UnsupportedOperationException(); }
    default double getY() { throw new UnsupportedOperationException(); }
}
