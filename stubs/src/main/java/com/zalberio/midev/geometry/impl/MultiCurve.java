// Stand-in for the absent framework: a collection of curves (a polyline).
package com.zalberio.midev.geometry.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A multi-curve: a list of curves.
 */
public class MultiCurve extends BasicFeatureGeometry implements IMultiCurve {
    private final List<Curve> m_curves;

    /**
     * A multi-curve of one curve made of the line string.
     *
     * @param spatialInfo the spatial info
     * @param lineString the line string
     */
    public MultiCurve(SpatialInfo spatialInfo, LineString lineString) {
        this(spatialInfo, Collections.singletonList(new Curve(spatialInfo, lineString)), null);
    }

    /**
     * @param spatialInfo the spatial info
     * @param curves the curves
     */
    public MultiCurve(SpatialInfo spatialInfo, List<Curve> curves) {
        this(spatialInfo, curves, null);
    }

    /**
     * @param spatialInfo the spatial info
     * @param curves the curves
     * @param representativePoint the representative point (copied; null to compute it when needed)
     */
    public MultiCurve(SpatialInfo spatialInfo, List<Curve> curves, DirectPosition representativePoint) {
        super(spatialInfo, representativePoint);
        m_curves = Collections.unmodifiableList(new ArrayList<>(curves));
    }

    List<Curve> curves() {
        return m_curves;
    }

    @Override
    public Iterator<ICurve> iterator() {
        return Collections.<ICurve>unmodifiableList(m_curves).iterator();
    }

    @Override
    public int getCurveCount() {
        return m_curves.size();
    }

    @Override
    public Length getLength(ComputationType computationType) {
        return MeasurementUtilities.length(this, computationType);
    }

    @Override
    public GeometryType getType() {
        return GeometryType.MULTI_CURVE;
    }

    @Override
    public Envelope getEnvelope() {
        return GeometrySupport.union(m_curves, getSpatialInfo());
    }

    @Override
    public int getDimension() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return !GeometrySupport.anyPart(m_curves, part -> !part.isEmpty());
    }

    @Override
    public boolean zSet() {
        return GeometrySupport.anyPart(m_curves, IFeatureGeometry::zSet);
    }

    @Override
    public boolean zAllSet() {
        return GeometrySupport.everyPart(m_curves, IFeatureGeometry::zAllSet);
    }

    @Override
    public boolean mSet() {
        return GeometrySupport.anyPart(m_curves, IFeatureGeometry::mSet);
    }

    @Override
    public boolean mAllSet() {
        return GeometrySupport.everyPart(m_curves, IFeatureGeometry::mAllSet);
    }

    /**
     * @return true if the position lies on any curve
     */
    @Override
    public boolean contains(DirectPosition position) {
        for (Curve curve : m_curves) {
            if (curve.contains(position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return zero: curves enclose no area
     */
    @Override
    public Area getArea(ComputationType computationType) {
        return GeometrySupport.zeroArea(computationType);
    }

    /**
     * @return zero: curves have no perimeter (see {@link #getLength})
     */
    @Override
    public Length getPerimeter(ComputationType computationType) {
        return GeometrySupport.zeroLength(computationType);
    }

    @Override
    public MultiCurve getCopy() {
        List<Curve> curves = new ArrayList<>(m_curves.size());
        for (Curve curve : m_curves) {
            curves.add(curve.getCopy());
        }
        return new MultiCurve(getSpatialInfo(), curves, representativePointForCopy());
    }

    @Override
    public MultiCurve getCopy(CoordSys coordSys) {
        if (GeometrySupport.sameCoordSys(getCoordSys(), coordSys)) {
            return getCopy();
        }
        CoordTransform transform = getCoordSys().createCoordTransform(coordSys);
        List<Curve> curves = new ArrayList<>(m_curves.size());
        for (Curve curve : m_curves) {
            curves.add(curve.getCopy(coordSys));
        }
        return new MultiCurve(GeometrySupport.spatialInfo(getSpatialInfo(), coordSys), curves,
                representativePointForCopy(transform));
    }

    @Override
    DirectPosition computeRepresentativePoint() {
        List<org.locationtech.jts.geom.LineString> lines = new ArrayList<>();
        for (Curve curve : m_curves) {
            if (!curve.isEmpty()) {
                lines.add(GeometrySupport.jtsLine(curve.segment().positions()));
            }
        }
        return GeometrySupport.interiorPoint(GeometrySupport.JTS.createMultiLineString(
                lines.toArray(new org.locationtech.jts.geom.LineString[0])));
    }
}
