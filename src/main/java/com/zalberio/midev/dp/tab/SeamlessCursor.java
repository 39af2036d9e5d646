/*
 * Presents the features of several child tables as one forward-only cursor, opening each child in
 * turn and running that child's own search against it. hasNext works through the paired lists of
 * table names and searches until it finds a child cursor that has a row, queueing each exhausted
 * cursor. next returns a copy of the row and then disposes the queued cursors. A child that cannot
 * be found, opened or searched is logged and skipped.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ICursor over a seamless tab
 */
final class SeamlessCursor implements ICursor {

    private final NativeTableDefinition m_tableDefinition;
    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final Map<CursorProperties, Object> m_cursorProperties;
    /**
     * Advanced together, one search for each table name; tableSearches must have at least as many
     * entries as tableNames, or hasNext fails with NoSuchElementException from the search
     * iterator.
     */
    private final Iterator<String> m_tableNamesIterator;
    private final Iterator<ISearch> m_tableSearchesIterator;
    /**
     * Null before the first child is opened, and null again after a child fails to open or search.
     */
    private ICursor m_currentCursor;
    /**
     * Exhausted child cursors waiting to be disposed; they are released on the next call to next,
     * on dispose, or when a later child fails to open or search.
     */
    private List<ICursor> m_previousCursorList;
    private String m_currentTableName;
    private static final Logger LOG = LoggerFactory.getLogger(SeamlessCursor.class);

    SeamlessCursor(final List<String> tableNames,
            final List<ISearch> tableSearches,
            final NativeTableDefinition tableDefinition,
            final AttributeDefinitionCollection attributeDefinitions,
            final Map<CursorProperties, Object> cursorProperties) {
        // tableDefinition and cursorProperties are not checked here.
        ArgumentValidator.assertNotNullReference("tableNames", tableNames);
        ArgumentValidator.assertNotNullReference("tableSearches", tableSearches);
        ArgumentValidator.assertNotNullReference("attributeDefinitions", attributeDefinitions);

        m_tableNamesIterator = tableNames.iterator();
        m_tableSearchesIterator = tableSearches.iterator();

        m_tableDefinition = tableDefinition;
        m_attributeDefinitions = attributeDefinitions;
        m_cursorProperties = cursorProperties;
        m_previousCursorList = new ArrayList<>();
    }

    @Override
    public boolean hasNext() {
        // does the current cursor contain a next?
        if (m_currentCursor != null && m_currentCursor.hasNext()) {
            return true;
        }

        // This is a loop because a child may be empty or may fail (getCursorForTable returns
        // null), and each pass uses up one name and one search. For names a, b and c, where b is
        // empty and c fails, the loop queues a, opens b, queues b, gets null for c, and hasNext
        // returns false.
        while (m_tableNamesIterator.hasNext() && (m_currentCursor == null || !m_currentCursor.hasNext())) {
            final String nextTableName = m_tableNamesIterator.next();
            final ISearch nextTableSearch = m_tableSearchesIterator.next();
            if (m_currentCursor != null) {
                m_previousCursorList.add(m_currentCursor);
            }
            m_currentCursor = getCursorForTable(nextTableName, nextTableSearch);
        }
        // A null cursor here means the last child tried could not be opened, so the combined
        // cursor has no more rows.
        if (m_currentCursor == null) {
            return false;
        } else {
            return m_currentCursor.hasNext();
        }
    }

    private ICursor getCursorForTable(final String tableName, final ISearch tableSearch) {
        final File file;
        try {
            // If the lookup fails, this child is skipped and nothing is disposed.
            file = SeamlessUtil.getFile(m_tableDefinition.getDirectory(), tableName);
        } catch (final Exception _e) {
            LOG.error("Child of seamless table not found: " + tableName);
            return null;
        }
        IDataSourceTable currentTable;
        try {
            currentTable = NativeDataProvider.getInstance().openTable(file.getParentFile(), file.getName(), m_tableDefinition.isVolatile());
            // The name is set before the search, so it changes even if the search then throws.
            m_currentTableName = getTableNameWithoutExtension(tableName);
            return currentTable.search(tableSearch, m_cursorProperties);
        } catch (final Exception e) {
            LOG.error("Exception while loading or searching " + tableName + " which is a child table of seamless table "
                    + m_tableDefinition.getName() + ". " + e.getMessage());
            try {
                // The current cursor at this point belongs to the previous child, has no more
                // features and is already queued, so disposing the queue closes it once.
                disposePreviousCursors();
            } catch (final Exception ex) {
                LOG.error("Exception while disposing the cursor during cleanup", ex);
            }
            return null;
        }
    }
    
    /**
     * Strips a .tab suffix in any letter case, so Roads.TAB becomes Roads; a name with any other
     * ending is returned unchanged.
     */
    private String getTableNameWithoutExtension(String tablename) {
        if (StringUtils.endsWithIgnoreCase(tablename, ".tab")) {
            return tablename.substring(0, tablename.length() - 4);
        } else {
            return tablename;
        }
    }

    @Override
    public IFeature next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return getNextFeatureFromCurrentCursor();
    }

    /**
     * The row is copied from the current cursor first, and only then are the exhausted cursors
     * queued by hasNext disposed.
     */
    private IFeature getNextFeatureFromCurrentCursor() {
        final IFeature feature = m_currentCursor.next().getCopy();
        disposePreviousCursors();
        return feature;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_attributeDefinitions;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean hasPrevious() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IFeature previous() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRewindable() {
        return false;
    }

    @Override
    public void rewind() {
        throw new UnsupportedOperationException();
    }

    /**
     * Disposes the active child and any queued ones; the name and search iterators are left where
     * they are.
     */
    @Override
    public void dispose() {
        if (m_currentCursor != null) {
            m_currentCursor.dispose();
        }
        disposePreviousCursors();
    }

    /**
     * Each cursor is removed from the queue just after it is disposed, so a later call never
     * disposes it twice; if a dispose throws, that cursor and the ones after it stay queued.
     */
    private void disposePreviousCursors()
    {
        if (!m_previousCursorList.isEmpty()) {
            Iterator<ICursor> iterator = m_previousCursorList.iterator();
            while (iterator.hasNext()) {
                ICursor cursor = iterator.next();
                cursor.dispose();
                iterator.remove();
            }
        }        
    }
    
    @Override
    public boolean isDisposed() {
        return m_currentCursor != null && m_currentCursor.isDisposed();
    }

    @Override
    public boolean isTransient() {
        return false;
    }
    
    /**
     * Return the name of the current table
     */
    public String getCurrentTableName() {
        return m_currentTableName;
    }
}
