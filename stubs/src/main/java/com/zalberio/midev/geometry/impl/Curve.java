// Stand-in for the absent framework: a curve made of one line string.
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A curve with a single line string segment.
 */
public class Curve extends SingleSegmentGeometry implements ICurve {
    /**
     * @param spatialInfo the spatial info
     * @param segment the line string (kept, not copied)
     */
    public Curve(SpatialInfo spatialInfo, LineString segment) {
        this(spatialInfo, segment, null);
    }

    private Curve(SpatialInfo spatialInfo, LineString segment, DirectPosition representativePoint) {
        super(spatialInfo, segment, representativePoint);
    }

    @Override
    public GeometryType getType() {
        return GeometryType.CURVE;
    }

    @Override
    public int getDimension() {
        return 1;
    }

    /**
     * @return true if the position lies on the curve
     */
    @Override
    public boolean contains(DirectPosition position) {
        return segment().positions().onPath(position.getX(), position.getY());
    }

    /**
     * @return zero: a curve encloses no area
     */
    @Override
    public Area getArea(ComputationType computationType) {
        return GeometrySupport.zeroArea(computationType);
    }

    /**
     * @return zero: a curve has no perimeter (its length is given by the multi-curve)
     */
    @Override
    public Length getPerimeter(ComputationType computationType) {
        return GeometrySupport.zeroLength(computationType);
    }

    @Override
    public Curve getCopy() {
        return new Curve(getSpatialInfo(), segment().copy(), representativePointForCopy());
    }

    @Override
    public Curve getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        SpatialInfo spatialInfo = GeometrySupport.spatialInfo(getSpatialInfo(), coordSys);
        CoordTransform transform = getCoordSys().createCoordTransform(coordSys);
        return new Curve(spatialInfo, segment().copy(spatialInfo, transform), representativePointForCopy(transform));
    }

    @Override
    DirectPosition computeRepresentativePoint() {
        if (isEmpty()) {
            return null;
        }
        return GeometrySupport.interiorPoint(GeometrySupport.jtsLine(segment().positions()));
    }
}
