/*
 * Wraps a read-only native table so that features can be inserted, updated and deleted through a
 * separate write handler, while searches and other reads still go to the native table. One
 * read-write lock per file guards both sides. Searches take the read lock and keep it until the
 * returned cursor is disposed. Each write takes the write lock, clears pooled file channels for
 * the table's files, marks the table modified and hands the change to the write handler. Table
 * metadata is wrapped so that it reports the merged language capabilities of both objects and
 * always allows updates.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.data.IInsertableDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.ITransactional;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.data.IUpdateableTableMetadata;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.data.ReadWriteLock;
import com.zalberio.midev.data.ReadWriteLockFactory;
import com.zalberio.midev.data.TableClosedEvent;
import com.zalberio.midev.dp.tab.dat.DATTableInfo;
import com.zalberio.midev.dp.tab.io.NativeFileChannelPool;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.feature.FeatureIteratorSupport;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.IInsert;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.insert.BulkInsert;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The table is never read-only. It forwards definition and metadata queries to its support object,
 * reads to the native table and changes to the write handler.
 */
final class WritableNativeTable implements IDataSourceTable,
                                           IInsertableDataSourceTable,
                                           IUpdateableDataSourceTable,
                                           IDeleteableDataSourceTable,
                                           ICacheable,
                                           ITransactional
{
    private static final Logger LOG = LoggerFactory.getLogger(WritableNativeTable.class);

    /**
     * Holds the data source, definition, merged metadata and listener registrations, and tracks
     * whether the table has been closed.
     */
    private final DataSourceTableSupport m_tableSupport;
    private final NativeTable            m_nativeTable;
    private final ITABWriteHandler       m_tabWriteHandler;
    /**
     * The lock is created from the table's file, so read cursors and writes on this file use the
     * same lock.
     */
    private final ReadWriteLock          m_lock;
    private final File                   m_file;

    /**
     * Set by insert, delete and update, and never reset in this class.
     */
    private boolean m_isModified;

    WritableNativeTable(final NativeTable nativeTable,
                        final ITABWriteHandler tabWriteHandler)
    {
        m_nativeTable     = nativeTable;
        m_tabWriteHandler = tabWriteHandler;
        m_file            = nativeTable.getDefinition().getFile();
        m_lock            = ReadWriteLockFactory.createLock(m_file);

        // The copy starts with the write handler's capabilities, and putAll then overwrites them
        // with the native table's. If both list the same language, the native table's capabilities
        // win.
        Map<ILanguage,ILanguageCapabilities> languageCapabilities = new HashMap<ILanguage, ILanguageCapabilities>(tabWriteHandler.getLanguageCapabilities());
        languageCapabilities.putAll(nativeTable.getMetadata().getSupportedLanguages());

        // The merged map is frozen before it goes into the table metadata, so callers of
        // getSupportedLanguages cannot change it.
        languageCapabilities = Collections.unmodifiableMap(languageCapabilities);
        ITableMetadata tableMetadata = new TableMetadata(nativeTable.getMetadata(), languageCapabilities);

        m_tableSupport = new DataSourceTableSupport(nativeTable.getDataSource(),
                                                    nativeTable.getDefinition(),
                                                    tableMetadata,
                                                    LOG);
    }

    public boolean isModified()
    {
        // Reports true once any write has run through this wrapper, or when the native table
        // itself reports a change.
        if(m_isModified) {
            return true;
        } else {
            return m_nativeTable.isModified();
        }
    }

    public ITableDefinition getDefinition()
    {
        return m_tableSupport.getTableDefinition();
    }

    public IDataSource getDataSource()
    {
        return m_tableSupport.getDataSource();
    }

    public boolean isReadOnly()
    {
        return false;
    }

    public boolean isTransient()
    {
        return m_nativeTable.isTransient();
    }

    public ITableMetadata getMetadata()
    {
        return m_tableSupport.getTableMetadata();
    }

    public ICursor search(final ISearch search)
    {
        return search(search, null);
    }

    public ICursor search(final ISearch search,
                          final Map<CursorProperties,Object> cursorProperties)
    {
        // Ownership of the read lock passes to the returned LockCursor, which releases it on
        // dispose. If the native search or the wrapping fails, the lock is released here, because
        // no cursor exists to release it later.
        m_lock.lockRead();
        try {
            final ICursor cursor = m_nativeTable.search(search, cursorProperties);
            return new LockCursor(this, cursor, m_lock);
        } catch(final Exception ce) {
            m_lock.unlockRead();
            throw ce;
        }
    }

    NativeCursor getNativeCursor(final IFeatureMetadata metadata)
    {
        // The read lock is held for the whole life of the returned cursor and released only in its
        // dispose, so callers must dispose it or writers stay blocked.
        m_lock.lockRead();
        try {
            return new NativeCursor(m_nativeTable, metadata, true) {
                // This cursor cannot produce features: any attempt to read the next feature throws
                // UnsupportedOperationException.
                protected IFeature getNextFeature()
                    throws IOException
                {
                    throw new UnsupportedOperationException();
                }

                public void dispose()
                {
                    // The finally block releases the read lock even when the parent dispose
                    // throws.
                    try {
                        super.dispose();
                    } finally {
                        WritableNativeTable.this.m_lock.unlockRead();
                    }
                }
            };
        } catch(final Exception ce) {
            m_lock.unlockRead();
            throw ce;
        }
    }

    public void close()
    {
        // The support object closes first, so registered listeners, including open LockCursors,
        // are told the table closed and release their read locks before the native table closes.
        m_tableSupport.close(this);
        m_nativeTable.close();
    }

    public boolean isClosed()
    {
        return m_tableSupport.isClosed();
    }

    public IFeatureIterator iterator()
    {
        // Iterating goes through the locking search, so the iterator holds a read lock until it is
        // disposed.
        return search(FilterSearch.searchALL(), null);
    }

    public void clear()
    {
        m_nativeTable.clear();
    }

    /**
     * Deletes the given features by their primary keys; features without a key are skipped.
     */
    public void removeAll(final IFeatureCollection features)
    {
        // A table without a key type cannot match features to delete, so the call returns without
        // deleting anything.
        final PrimaryKeyMetadata primaryKeyMetadata = features.getMetadata().getPrimaryKeyMetadata();

        if(primaryKeyMetadata.getKeyType() == KeyType.NONE) {
            return;
        }

        // Features whose key is null are dropped. If every feature lacks a key, the empty check
        // below skips the delete.
        final List<IKey> keys = FeatureIteratorSupport.toStream(features.iterator())
                .map(IFeature::getKey)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        if(keys.isEmpty()) {
            return;
        }

        final PrimaryKeyDelete delete = new PrimaryKeyDelete(keys, 1);
        delete(delete);
    }

    public void remove(final IFeature feature)
    {
        // Unlike removeAll, this method does not check the key type or a null key, and passes the
        // feature's key straight to the primary-key delete.
        final PrimaryKeyDelete delete = new PrimaryKeyDelete(Collections.singletonList(feature.getKey()), 1);
        delete(delete);
    }

    public void addAll(final IFeatureCollection featureCollection)
    {
        insert(featureCollection);
    }

    public void add(final IFeature feature)
    {
        insert(feature);
    }

    public void add(final IDataSourceTableListener listener)
    {
        m_tableSupport.add(listener);
    }

    public void remove(final IDataSourceTableListener listener)
    {
        m_tableSupport.remove(listener);
    }

    public NativeType getType()
    {
        return m_nativeTable.getType();
    }

    NativeFileReaderFactory getFileReaderFactory()
    {
        return m_nativeTable.getFileReaderFactory();
    }

    DATTableInfo getTableInfo()
    {
        return m_nativeTable.getTableInfo();
    }

    public LegendMetadata getLegendMetadata(final String descriptionColumn,
                                            final Envelope view)
    {
        return m_nativeTable.getLegendMetadata(descriptionColumn, view);
    }

    public IKey insert(final IFeature feature)
    {
        // The single feature is wrapped in a one-element collection that shares its metadata, so
        // it goes through the same bulk-insert path. The result is the first key in the response.
        final IFeatureCollection featureCollection = new FeatureCollection(feature.getMetadata());
        featureCollection.add(feature);
        return insert(featureCollection).get(0);
    }

    public List<IKey> insert(final IFeatureCollection featureCollection)
    {
        final BulkInsert insert = new BulkInsert(featureCollection);
        final InsertResponse response = insert(insert);
        return response.getKeys();
    }

    public List<IKey> insert(final IFeatureCollection featureCollection, final int commitInterval)
    {
        // Every feature is written in one bulk insert through the write lock.
        return insert(featureCollection);
    }

    public InsertResponse insert(final IInsert insert)
    {
        // The write lock waits until every open search cursor has released its read lock, so no
        // cursor reads the file while the write handler changes it.
        m_lock.lockWrite();
        try {
            // Pooled channels are cleared before writing, and the table is flagged as modified
            // before the handler runs, so the flag is set even if the write then throws.
            clearFileChannelPool();
            m_isModified = true;
            return m_tabWriteHandler.insert(insert, m_file);
        } finally {
            m_lock.unlockWrite();
        }
    }

    public int delete(final IDelete delete)
    {
        m_lock.lockWrite();
        try {
            clearFileChannelPool();
            m_isModified = true;
            // The handler returns a long, which is cast to int to fit the interface.
            return (int) m_tabWriteHandler.delete(delete, m_file);
        } finally {
            m_lock.unlockWrite();
        }
    }

    public int update(final IUpdate update)
    {
        m_lock.lockWrite();
        try {
            clearFileChannelPool();
            m_isModified = true;
            // The update gets the native table's attribute definitions along with the request,
            // unlike insert and delete.
            return (int) m_tabWriteHandler.update(update, m_nativeTable.getMetadata().getAttributeDefinitions(), m_file);
        } finally {
            m_lock.unlockWrite();
        }
    }

    private void clearFileChannelPool()
    {
        // The list comes from the reader factory, and the table's own file is appended to it, so
        // one clear call covers the companion files and the main file.
        final List<File> files = getFileReaderFactory().getFiles();
        files.add(m_file);

        NativeFileChannelPool.clear(files);
    }

    public void begin()
    {
        // Takes the write lock so that several operations can be grouped together. Every begin
        // must be matched by an end on the same thread, or readers and writers stay blocked.
        m_lock.lockWrite();
    }

    public void end()
    {
        m_lock.unlockWrite();
    }

    /**
     * Wraps a search cursor so that the table's read lock is held until the cursor is disposed.
     * Apart from dispose, every cursor method is passed straight to the wrapped cursor.
     */
    private static final class LockCursor
            implements ICursor, IDataSourceTableListener
    {
        private final IDataSourceTable m_table;
        private final ICursor          m_cursor;
        private final ReadWriteLock    m_lock;

        public LockCursor(final IDataSourceTable table,
                          final ICursor cursor,
                          final ReadWriteLock lock)
        {
            m_table  = table;
            m_cursor = cursor;
            m_lock   = lock;

            // Registering as a listener lets tableClosed dispose this cursor when the table
            // closes, which releases its read lock.
            m_table.add(this);
        }

        public AttributeDefinitionCollection getAttributeDefinitions()
        {
            return m_cursor.getAttributeDefinitions();
        }

        public boolean isScrollable()
        {
            return m_cursor.isScrollable();
        }

        public boolean hasPrevious()
        {
            return m_cursor.hasPrevious();
        }

        public IFeature previous()
        {
            return m_cursor.previous();
        }

        public boolean isRewindable()
        {
            return m_cursor.isRewindable();
        }

        public void rewind()
        {
            m_cursor.rewind();
        }

        public IFeature next()
        {
            return m_cursor.next();
        }

        public void dispose()
        {
            // The unsynchronized check skips locking when the cursor is already disposed. The
            // second check inside the block stops two threads from both releasing the read lock.
            // Both checks rely on the wrapped cursor reporting disposed after its own dispose.
            if (!isDisposed()) {
                synchronized(this) {
                    if (!isDisposed()) {
                        try {
                            m_table.remove(this);
                            m_cursor.dispose();
                        } finally {
                            // The read lock is released even if removing the listener or disposing
                            // the wrapped cursor throws, so one failure does not block writers
                            // forever.
                            m_lock.unlockRead();
                        }
                    }
                }
            }
        }

        public boolean isDisposed()
        {
            return m_cursor.isDisposed();
        }

        public boolean isTransient()
        {
            return m_cursor.isTransient();
        }

        public boolean hasNext()
        {
            return m_cursor.hasNext();
        }

        public void remove()
        {
            m_cursor.remove();
        }

        public void tableClosed(final TableClosedEvent tableClosedEvent)
        {
            dispose();
        }
    }

    /**
     * Passes every query to the native metadata, except that supported languages come from the
     * merged map and supportsUpdate always returns true.
     */
    private static final class TableMetadata
        implements ITableMetadata, IUpdateableTableMetadata
    {
        private final NativeTableMetadata                       m_delegate;
        private final Map<ILanguage, ILanguageCapabilities> m_languageCapabilities;

        TableMetadata(final NativeTableMetadata metadata,
                      final Map<ILanguage, ILanguageCapabilities> languageCapabilities)
        {
            m_delegate                = metadata;
            m_languageCapabilities    = languageCapabilities;
        }

        public AttributeDefinitionCollection getAttributeDefinitions()
        {
            return m_delegate.getAttributeDefinitions();
        }

        public PrimaryKeyMetadata getPrimaryKeyMetadata()
        {
            return m_delegate.getPrimaryKeyMetadata();
        }

        public Collection<String> getNames()
        {
            return m_delegate.getNames();
        }

        public String getDescription()
        {
            return m_delegate.getDescription();
        }

        public boolean isCountKnown()
        {
            return m_delegate.isCountKnown();
        }

        public long getCount()
        {
            return m_delegate.getCount();
        }

        public Envelope getEnvelope(final String geometryAttributeName)
        {
            return m_delegate.getEnvelope(geometryAttributeName);
        }

        public Envelope getDefaultView(final String geometryAttributeName)
        {
            return m_delegate.getDefaultView(geometryAttributeName);
        }

        public boolean isPredominantGeometryTypeKnown(final String geometryAttributeName)
        {
            return m_delegate.isPredominantGeometryTypeKnown(geometryAttributeName);
        }

        public GeometryType getPredominantGeometryType(final String geometryAttributeName)
        {
            return m_delegate.getPredominantGeometryType(geometryAttributeName);
        }

        public MVL hasPointGeometries(final String geometryAttributeName)
        {
            return m_delegate.hasPointGeometries(geometryAttributeName);
        }

        public MVL hasLineGeometries(final String geometryAttributeName)
        {
            return m_delegate.hasLineGeometries(geometryAttributeName);
        }

        public MVL hasAreaGeometries(final String geometryAttributeName)
        {
            return m_delegate.hasAreaGeometries(geometryAttributeName);
        }

        public MVL hasTextGeometries(final String geometryAttributeName)
        {
            return m_delegate.hasTextGeometries(geometryAttributeName);
        }

        public boolean supportsAdd()
        {
            return m_delegate.supportsAdd();
        }

        public boolean supportsRemove()
        {
            return m_delegate.supportsRemove();
        }

        public boolean supportsUpdate()
        {
            return true;
        }

        public Metadata getMetadata()
        {
            return m_delegate.getMetadata();
        }

        public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages()
        {
            return m_languageCapabilities;
        }

        public Map<CursorProperties, Object> getSupportedCursorProperties()
        {
            return m_delegate.getSupportedCursorProperties();
        }

        public boolean isIndexed(final String attributeName)
        {
            return m_delegate.isIndexed(attributeName);
        }

        public CharSet getCharSet(final String attributeName)
        {
            // The charset is the same table-wide value whatever attribute name is given.
            return m_delegate.getCharSet();
        }

        public void setDefaultView(final String geometryAttributeName,
                                   final Envelope view)
        {
            // The default view is set on the native metadata, so it is visible through both the
            // native table and this wrapper.
            m_delegate.setDefaultView(geometryAttributeName, view);
        }

        public boolean isReadOnly()
        {
            return m_delegate.isReadOnly();
        }
    }
}
