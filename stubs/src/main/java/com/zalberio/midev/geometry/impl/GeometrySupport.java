// Stand-in for the absent framework: helpers shared by the geometry implementations.
package com.zalberio.midev.geometry.impl;

import java.util.List;
import java.util.function.Predicate;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;

/**
 * Envelopes, reprojection, zero measures and JTS conversion for the geometry classes.
 */
final class GeometrySupport {
    static final GeometryFactory JTS = new GeometryFactory();

    private GeometrySupport() {
    }

    /**
     * @return true if both coordinate systems are the same or equivalent
     */
    static boolean sameCoordSys(CoordSys from, CoordSys to) {
        return from == to || (from != null && to != null && from.equivalent(to));
    }

    /**
     * @return the spatial info for a copy in coordSys (z unit and tolerance kept)
     */
    static SpatialInfo spatialInfo(SpatialInfo spatialInfo, CoordSys coordSys) {
        return new SpatialInfo(coordSys, spatialInfo.getZUnit(), spatialInfo.getToleranceLength());
    }

    /**
     * @return a transformed copy of the position, or null for null
     */
    static DirectPosition transform(DirectPosition position, CoordTransform transform) {
        if (position == null) {
            return null;
        }
        return transform.transform(new DirectPosition(position), new DirectPosition());
    }

    /**
     * @return an envelope of an empty geometry: its corners are NaN, so it intersects nothing
     */
    static Envelope emptyEnvelope(SpatialInfo spatialInfo) {
        DirectPosition nowhere = new DirectPosition(Double.NaN, Double.NaN);
        return new Envelope(nowhere, nowhere, spatialInfo);
    }

    static boolean isEmpty(Envelope envelope) {
        return Double.isNaN(envelope.getLLX()) || Double.isNaN(envelope.getLLY());
    }

    /**
     * @return the envelope covering the envelopes of all given geometries
     */
    static Envelope union(List<? extends IFeatureGeometry> geometries, SpatialInfo spatialInfo) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        boolean any = false;
        for (IFeatureGeometry geometry : geometries) {
            Envelope envelope = geometry.getEnvelope();
            if (isEmpty(envelope)) {
                continue;
            }
            any = true;
            minX = Math.min(minX, envelope.getLLX());
            minY = Math.min(minY, envelope.getLLY());
            maxX = Math.max(maxX, envelope.getURX());
            maxY = Math.max(maxY, envelope.getURY());
        }
        if (!any) {
            return emptyEnvelope(spatialInfo);
        }
        return new Envelope(new DirectPosition(minX, minY), new DirectPosition(maxX, maxY), spatialInfo);
    }

    /**
     * @return true if the test holds for at least one of the parts
     */
    static boolean anyPart(List<? extends IFeatureGeometry> parts, Predicate<IFeatureGeometry> test) {
        for (IFeatureGeometry part : parts) {
            if (test.test(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if there are parts and the test holds for every one of them
     */
    static boolean everyPart(List<? extends IFeatureGeometry> parts, Predicate<IFeatureGeometry> test) {
        if (parts.isEmpty()) {
            return false;
        }
        for (IFeatureGeometry part : parts) {
            if (!test.test(part)) {
                return false;
            }
        }
        return true;
    }

    static Area zeroArea(ComputationType computationType) {
        return new Area(0, AreaUnit.SQUARE_METER, computationType);
    }

    static Length zeroLength(ComputationType computationType) {
        return new Length(0, LinearUnit.METER, computationType);
    }

    /**
     * @return the JTS line of the positions (a one-position list becomes a zero-length line)
     */
    static org.locationtech.jts.geom.LineString jtsLine(PositionArray positions) {
        Coordinate[] coordinates = positions.toCoordinates();
        if (coordinates.length == 1) {
            coordinates = new Coordinate[] {coordinates[0], coordinates[0].copy()};
        }
        return JTS.createLineString(coordinates);
    }

    /**
     * @return the JTS ring of the positions, or null when they are too few for a ring
     */
    static LinearRing jtsRing(PositionArray positions) {
        Coordinate[] coordinates = positions.toCoordinates();
        if (coordinates.length < 4) {
            return null;
        }
        return JTS.createLinearRing(coordinates);
    }

    /**
     * @return a point inside the JTS geometry (on it for lines and points), or null when it is empty
     */
    static DirectPosition interiorPoint(Geometry geometry) {
        if (geometry == null || geometry.isEmpty()) {
            return null;
        }
        org.locationtech.jts.geom.Point point = geometry.getInteriorPoint();
        if (point == null || point.isEmpty()) {
            return null;
        }
        return new DirectPosition(point.getX(), point.getY());
    }
}
