package com.zalberio.midev.geometry;

import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.Length;

public interface IFeatureGeometry extends IGeometry {
    default SpatialInfo getSpatialInfo() { throw new UnsupportedOperationException(); }
    default Envelope getEnvelope() { throw new UnsupportedOperationException(); }
    default int getDimension() { throw new UnsupportedOperationException(); }
    default boolean isEmpty() { throw new UnsupportedOperationException(); }
    default boolean isTransient() { throw new UnsupportedOperationException(); }
    default boolean zSet() { throw new UnsupportedOperationException(); }
    default boolean zAllSet() { throw new UnsupportedOperationException(); }
    default boolean mSet() { throw new UnsupportedOperationException(); }
    default boolean mAllSet() { throw new UnsupportedOperationException(); }
    default boolean contains(DirectPosition a0) { throw new UnsupportedOperationException(); }
    default Area getArea(ComputationType a0) { throw new UnsupportedOperationException(); }
    default Length getPerimeter(ComputationType a0) { throw new UnsupportedOperationException(); }
    default IFeatureGeometry getCopy() { throw new UnsupportedOperationException(); }
    default IFeatureGeometry getCopy(CoordSys a0) { throw new UnsupportedOperationException(); }
    default DirectPosition getRepresentativePoint() { throw new UnsupportedOperationException(); }
    default void setRepresentativePoint(DirectPosition a0) { throw new UnsupportedOperationException(); }
    default void initializeRepresentativePoint() { throw new UnsupportedOperationException(); }
}
