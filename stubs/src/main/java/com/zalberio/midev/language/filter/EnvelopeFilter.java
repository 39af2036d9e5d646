// Stand-in for the absent framework: a filter selecting rows whose geometry meets a rectangle.
package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.Envelope;

/**
 * Selects rows whose geometry column meets the search envelope.
 */
public class EnvelopeFilter implements IFilter {
    private final String m_geometryAttributeName;
    private final Envelope m_envelope;

    public EnvelopeFilter(String geometryAttributeName, Envelope envelope) {
        m_geometryAttributeName = geometryAttributeName;
        m_envelope = envelope;
    }

    public String getGeometryAttributeName() {
        return m_geometryAttributeName;
    }

    public Envelope getSearchEnvelope() {
        return m_envelope;
    }
}
