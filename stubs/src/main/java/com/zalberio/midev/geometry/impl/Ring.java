// Stand-in for the absent framework: a closed ring made of one line string.
package com.zalberio.midev.geometry.impl;

import java.util.Collections;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A closed ring with a single line string segment. A line string whose last point differs from its
 * first is closed by repeating the first point. The ring is measured and tested as the area it
 * bounds.
 */
public class Ring extends SingleSegmentGeometry implements IRing {
    /**
     * @param spatialInfo the spatial info
     * @param segment the line string (kept when closed, otherwise a closed copy is used)
     */
    public Ring(SpatialInfo spatialInfo, LineString segment) {
        this(spatialInfo, segment, null);
    }

    private Ring(SpatialInfo spatialInfo, LineString segment, DirectPosition representativePoint) {
        super(spatialInfo, closed(segment), representativePoint);
    }

    /**
     * @return the line string, or a closed copy of it when its last point differs from its first
     */
    private static LineString closed(LineString segment) {
        PositionArray positions = segment.positions();
        if (positions.size() > 0 && !positions.isClosed()) {
            return new LineString(segment.getSpatialInfo(), positions.closedCopy());
        }
        return segment;
    }

    @Override
    public GeometryType getType() {
        return GeometryType.RING;
    }

    @Override
    public int getDimension() {
        return 2;
    }

    /**
     * @return true if the position is inside the ring or on it
     */
    @Override
    public boolean contains(DirectPosition position) {
        return asMultiPolygon().contains(position);
    }

    @Override
    public Area getArea(ComputationType computationType) {
        return asMultiPolygon().getArea(computationType);
    }

    @Override
    public Length getPerimeter(ComputationType computationType) {
        return asMultiPolygon().getPerimeter(computationType);
    }

    private MultiPolygon asMultiPolygon() {
        return new MultiPolygon(getSpatialInfo(),
                Collections.singletonList(new Polygon(getSpatialInfo(), this)));
    }

    @Override
    public Ring getCopy() {
        return new Ring(getSpatialInfo(), segment().copy(), representativePointForCopy());
    }

    @Override
    public Ring getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        SpatialInfo spatialInfo = GeometrySupport.spatialInfo(getSpatialInfo(), coordSys);
        CoordTransform transform = getCoordSys().createCoordTransform(coordSys);
        return copy(spatialInfo, transform);
    }

    Ring copy(SpatialInfo spatialInfo, CoordTransform transform) {
        return new Ring(spatialInfo, segment().copy(spatialInfo, transform), representativePointForCopy(transform));
    }

    @Override
    DirectPosition computeRepresentativePoint() {
        return asMultiPolygon().computeRepresentativePoint();
    }
}
