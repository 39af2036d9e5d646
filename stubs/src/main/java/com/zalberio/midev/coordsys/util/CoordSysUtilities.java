// Stand-in for the absent framework: helpers choosing the coordinate system used for distance computation.
package com.zalberio.midev.coordsys.util;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.ComputationType;

/**
 * Coordinate-system helpers.
 */
public class CoordSysUtilities {
    private CoordSysUtilities() {
    }

    /**
     * @return for CARTESIAN the system itself; for SPHERICAL a long/lat system (degrees) on the
     *         same datum. A non-earth system has no long/lat form and is returned as it is.
     */
    public static CoordSys normalizeForDistanceCalculation(CoordSys coordSys, ComputationType computationType) {
        if (computationType == ComputationType.CARTESIAN || coordSys.isNonEarth() || coordSys.isLongLat()) {
            return coordSys;
        }
        return new CoordSys("+proj=longlat", coordSys.getDatumParameters(), null, null);
    }
}
