package com.zalberio.midev.coordsys.util;

import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.coordsys.CoordSys;

public class CoordSysUtilities {
    public static CoordSys normalizeForDistanceCalculation(CoordSys a0, ComputationType a1) { throw new UnsupportedOperationException(); }
}
