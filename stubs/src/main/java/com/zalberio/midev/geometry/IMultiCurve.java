package com.zalberio.midev.geometry;

import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.Length;

public interface IMultiCurve extends IFeatureGeometry, Iterable<ICurve> {
    default IMultiCurve getCopy() { throw new UnsupportedOperationException(); }
    default IMultiCurve getCopy(CoordSys a0) { throw new UnsupportedOperationException(); }
    default int getCurveCount() { throw new UnsupportedOperationException(); }
    default Length getLength(ComputationType a0) { throw new UnsupportedOperationException(); }
}
