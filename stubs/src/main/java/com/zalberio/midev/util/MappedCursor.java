// Stand-in for the absent framework: a cursor whose features are projected through an attribute definition filter.
package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.MappedFeature;
import com.zalberio.midev.feature.util.MappedFeatureMetadata;

/**
 * Wraps a cursor and shows each of its features through a filter (attributes renamed, reordered
 * or left out). Everything else is passed on to the wrapped cursor.
 */
public class MappedCursor implements ICursor {
    private final ICursor m_cursor;
    private final IAttributeDefinitionFilter m_filter;
    // the mapped metadata for the source metadata seen last; features of a cursor share one
    private IFeatureMetadata m_lastSourceMetadata;
    private MappedFeatureMetadata m_lastMappedMetadata;

    public MappedCursor(ICursor cursor, IAttributeDefinitionFilter filter) {
        m_cursor = cursor;
        m_filter = filter;
    }

    private IFeature map(IFeature feature) {
        if (feature == null) {
            return null;
        }
        final IFeatureMetadata sourceMetadata = feature.getMetadata();
        if (m_lastMappedMetadata == null || sourceMetadata != m_lastSourceMetadata) {
            m_lastSourceMetadata = sourceMetadata;
            m_lastMappedMetadata = new MappedFeatureMetadata(m_filter, sourceMetadata);
        }
        return new MappedFeature(m_lastMappedMetadata, feature);
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_filter.getAttributeDefinitionCollection();
    }

    @Override
    public boolean hasNext() {
        return m_cursor.hasNext();
    }

    @Override
    public IFeature next() {
        return map(m_cursor.next());
    }

    @Override
    public boolean isScrollable() {
        return m_cursor.isScrollable();
    }

    @Override
    public boolean hasPrevious() {
        return m_cursor.hasPrevious();
    }

    @Override
    public IFeature previous() {
        return map(m_cursor.previous());
    }

    @Override
    public boolean isRewindable() {
        return m_cursor.isRewindable();
    }

    @Override
    public void rewind() {
        m_cursor.rewind();
    }

    @Override
    public boolean isTransient() {
        return m_cursor.isTransient();
    }

    @Override
    public void dispose() {
        m_cursor.dispose();
    }

    @Override
    public boolean isDisposed() {
        return m_cursor.isDisposed();
    }

    @Override
    public void remove() {
        m_cursor.remove();
    }
}
