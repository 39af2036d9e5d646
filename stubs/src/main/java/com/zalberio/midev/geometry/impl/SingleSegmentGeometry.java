// Stand-in for the absent framework: the part shared by the geometries made of one line string.
package com.zalberio.midev.geometry.impl;

import java.util.Collections;
import java.util.Iterator;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * A geometry made of a single line string segment (a curve or a ring): its segment, envelope,
 * emptiness and z/m flags come from the line string.
 */
abstract class SingleSegmentGeometry extends BasicFeatureGeometry {
    private final LineString m_segment;

    SingleSegmentGeometry(SpatialInfo spatialInfo, LineString segment, DirectPosition representativePoint) {
        super(spatialInfo, representativePoint);
        m_segment = segment;
    }

    LineString segment() {
        return m_segment;
    }

    public Iterator<ICurveSegment> iterator() {
        return Collections.<ICurveSegment>singletonList(m_segment).iterator();
    }

    @Override
    public Envelope getEnvelope() {
        return m_segment.getEnvelope();
    }

    @Override
    public boolean isEmpty() {
        return m_segment.positions().size() == 0;
    }

    @Override
    public boolean zSet() {
        return m_segment.positions().hasZ();
    }

    @Override
    public boolean zAllSet() {
        return m_segment.positions().zAllSet();
    }

    @Override
    public boolean mSet() {
        return m_segment.positions().hasM();
    }

    @Override
    public boolean mAllSet() {
        return m_segment.positions().mAllSet();
    }
}
