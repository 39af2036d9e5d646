// Stand-in for the absent framework: a curve segment of straight edges between successive positions.
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * A line string: its control points joined by straight edges.
 */
public class LineString implements ICurveSegment {
    private final SpatialInfo m_spatialInfo;
    private final PositionArray m_positions;
    private Envelope m_envelope;

    /**
     * @param spatialInfo the spatial info
     * @param positions the control points (kept, not copied)
     */
    public LineString(SpatialInfo spatialInfo, IDirectPositionList positions) {
        this(spatialInfo, positions, null);
    }

    /**
     * @param spatialInfo the spatial info
     * @param positions the control points (kept, not copied)
     * @param envelope the known bounds of the points, or null to compute them
     */
    public LineString(SpatialInfo spatialInfo, IDirectPositionList positions, Envelope envelope) {
        m_spatialInfo = spatialInfo;
        m_positions = PositionArray.from(positions);
        m_envelope = envelope;
    }

    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    @Override
    public CoordSys getCoordSys() {
        return m_spatialInfo.getCoordSys();
    }

    @Override
    public GeometryType getType() {
        return GeometryType.LINE_STRING;
    }

    @Override
    public Envelope getEnvelope() {
        if (m_envelope == null) {
            m_envelope = m_positions.envelope(m_spatialInfo);
        }
        return m_envelope.getCopy();
    }

    @Override
    public IDirectPositionIterator getControlPointIterator() {
        return m_positions.iterator();
    }

    PositionArray positions() {
        return m_positions;
    }

    LineString copy() {
        return new LineString(m_spatialInfo, m_positions.copy(), m_envelope);
    }

    /**
     * @return a copy with its points transformed and its bounds computed again
     */
    LineString copy(SpatialInfo spatialInfo, CoordTransform transform) {
        return new LineString(spatialInfo, m_positions.transform(transform));
    }
}
