// Stand-in for the absent framework: turns legacy shapes into ordinary polygons and curves.
package com.zalberio.midev.geometry.util;

import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.impl.LegacyArc;
import com.zalberio.midev.geometry.impl.LegacyEllipse;
import com.zalberio.midev.geometry.impl.LegacyRoundedRectangle;
import com.zalberio.midev.geometry.impl.LegacyText;
import com.zalberio.midev.geometry.impl.Rectangle;

/**
 * Helpers for legacy geometries.
 */
public final class LegacyGeometryUtilities {
    private LegacyGeometryUtilities() {
    }

    /**
     * Converts a legacy shape into an ordinary geometry: rectangles, rounded rectangles, ellipses
     * and text (its rectangle) become multi-polygons, arcs become multi-curves; ellipses and arcs
     * are followed by points along them. Any other geometry is returned as it is.
     *
     * @param geometry the geometry
     * @return the ordinary form of the geometry
     */
    public static IGeometry toNonLegacyGeometry(IGeometry geometry) {
        if (geometry instanceof Rectangle) {
            return ((Rectangle) geometry).toNonLegacyGeometry();
        }
        if (geometry instanceof LegacyRoundedRectangle) {
            return ((LegacyRoundedRectangle) geometry).toNonLegacyGeometry();
        }
        if (geometry instanceof LegacyEllipse) {
            return ((LegacyEllipse) geometry).toNonLegacyGeometry();
        }
        if (geometry instanceof LegacyArc) {
            return ((LegacyArc) geometry).toNonLegacyGeometry();
        }
        if (geometry instanceof LegacyText) {
            return ((LegacyText) geometry).toNonLegacyGeometry();
        }
        return geometry;
    }
}
