package com.zalberio.midev.coordsys;

import com.zalberio.midev.coordsys.transform.CoordTransform;

public class CoordSys {
    public CoordTransform createCoordTransform(CoordSys a0) { throw new UnsupportedOperationException(); }
    public boolean equivalent(CoordSys a0) { throw new UnsupportedOperationException(); }
}
