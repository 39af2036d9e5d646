package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * A cursor that wraps another cursor and gives each returned feature
 * a seamless key built from its table name.
 */
public class SeamlessPrimaryKeyCursor implements ICursor {

    private final ICursor m_cursor;
    
    private final String m_tableName;

    /**
     * Populates the key of each feature using the given table name, or the
     * current table name of a SeamlessCursor when none is given.
     * @param cursor the wrapped cursor
     * @param tableName the table name, may be null or empty for a SeamlessCursor
     */
    public SeamlessPrimaryKeyCursor(final ICursor cursor, final String tableName) {
        m_cursor = cursor;
        m_tableName = tableName;
    }

    @Override
    public IFeature next() {
        final IFeature feature = m_cursor.next();
        String tabName;
        // An explicit table name takes priority; otherwise the name is read per row, because a
        // SeamlessCursor moves across child tables.
        if (m_tableName != null && !m_tableName.isEmpty()) {
        	tabName = m_tableName;
        } else if (m_cursor instanceof SeamlessCursor) {
            // The name is read after m_cursor.next, so it names the table of the row just
            // returned.
            tabName = ((SeamlessCursor)m_cursor).getCurrentTableName();
        } else {
            // Thrown on next rather than in the constructor, so a bad setup shows up only when the
            // first row is read.
            throw new IllegalArgumentException("Table Name cannot be null or empty for this cursor");
        }
        return SeamlessUtil.buildFeatureWithSeamlessKey(feature, tabName);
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
    public boolean isTransient() {
        return m_cursor.isTransient();
    }

    @Override
    public boolean hasNext() {
        return m_cursor.hasNext();
    }

    @Override
    public void remove() {
        m_cursor.remove();
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_cursor.getAttributeDefinitions();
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
        final IFeature feature = m_cursor.previous();
        // Keyed as next keys it; a SeamlessCursor does not scroll, so only a given table name is
        // met here.
        if (m_tableName == null || m_tableName.isEmpty()) {
            throw new IllegalArgumentException("Table Name cannot be null or empty for this cursor");
        }
        return SeamlessUtil.buildFeatureWithSeamlessKey(feature, m_tableName);
    }

    @Override
    public boolean isRewindable() {
        return m_cursor.isRewindable();
    }

    @Override
    public void rewind() {
        m_cursor.rewind();
    }

}
