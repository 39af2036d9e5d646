package com.zalberio.midev.geometry;

import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.Length;

public class MeasurementUtilities {
    public static Area area(IMultiPolygon a0, ComputationType a1) { throw new UnsupportedOperationException(); }
    public static Length perimeter(IMultiPolygon a0, ComputationType a1) { throw new UnsupportedOperationException(); }
    public static Length length(IMultiCurve a0, ComputationType a1) { throw new UnsupportedOperationException(); }
    public static Length sphericalLength(DirectPosition a0, DirectPosition a1, CoordSys a2) { throw new UnsupportedOperationException(); }
}
