/*
 * Describes a seamless table built from a list of child tables, answering most metadata questions
 * from values fixed at construction and a TableMetadataDelegate built from them. The four
 * geometry-kind flags start from the values passed in and are refined lazily: the first time a
 * flag other than TRUE is asked for, readAllChildTables opens the map file headers of the children
 * and records which geometry kinds they contain. After a scan finishes without an exception, its
 * results are cached in the same fields and no further scans run. The table reports itself as
 * read-only, and it rejects add, remove, update and setting the default view.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.IUpdateableTableMetadata;
import com.zalberio.midev.dp.tab.io.NativeFileChannelPool;
import com.zalberio.midev.dp.tab.map.MAPFileReaderException;
import com.zalberio.midev.dp.tab.map.MapFileHeader;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.io.channels.IFileChannelProvider;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.util.TableMetadataDelegate;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Table metadata for a native (MapInfo) seamless table.
 *
 */
final class NativeSeamlessTableMetadata implements ITableMetadata, IUpdateableTableMetadata {

    /**
     * Holds the description, attribute definitions, indexed columns, record count, bounds and
     * default view; the getters below forward to it instead of storing these values here.
     */
    private final TableMetadataDelegate m_delegate;
    /**
     * Returned for every attribute name, because the table keeps a single data character set
     * rather than per-column ones.
     */
    private final CharSet m_dataCharSet;
    /**
     * Child table files: the first entry is opened as a TAB file only to get the character set for
     * decoding headers, and the map headers of the entries after it are scanned.
     */
    private final List<File> m_childTableList;
    /**
     * Chooses which file channel provider the pool hands out when the child map files are opened.
     */
    private final boolean m_isVolatile;
    /**
     * Becomes true only after the scan loop completes without an exception, so a scan that fails
     * is attempted again on the next geometry query.
     */
    private boolean m_haveReadAllChildTables;
    /**
     * These four flags are mutable: during a scan, any flag that is not yet TRUE is overwritten
     * with the answer from each header that is read.
     */
    private MVL m_hasPointGeometries;
    private MVL m_hasLineGeometries;
    private MVL m_hasAreaGeometries;
    private MVL m_hasTextGeometries;
    private Map<ILanguage, ILanguageCapabilities> m_languageCapabilities;

    NativeSeamlessTableMetadata(final String description,
                                final AttributeDefinitionCollection publicAttributeDefinitionCollection,
                                final Metadata metadata,
                                final Collection<String> indexedColumns,
                                final int recordCount,
                                final Envelope bounds,
                                final Envelope defaultView,
                                final MVL hasPoints,
                                final MVL hasLines,
                                final MVL hasAreas,
                                final MVL hasTexts,
                                final CharSet dataCharSet,
                                final boolean isVolatile,
                                final List<File> childTableList, final Map<ILanguage, ILanguageCapabilities> languageCapabilities) {
        // Bounds are keyed by the default raster attribute when the definitions contain one, and
        // otherwise by the geometry column Obj; the default view is always keyed by Obj, so for a
        // raster table the two maps use different keys.
        final String rasterName = FeatureUtilities.getDefaultRasterName(publicAttributeDefinitionCollection);
        final String renderColumn = (rasterName != null) ? rasterName : "Obj";
        // An empty per-column character set map is passed because getCharSet answers from
        // m_dataCharSet and never asks the delegate.
        m_delegate = new TableMetadataDelegate(description,
                                               publicAttributeDefinitionCollection,
                                               NativeDataProvider.PRIMARY_KEY_METADATA,
                                               metadata,
                                               indexedColumns,
                                               Collections.<String, CharSet>emptyMap(),
                                               Collections.singletonMap(renderColumn, bounds),
                                               Collections.singletonMap("Obj", defaultView),
                                               recordCount);
        m_hasPointGeometries = hasPoints;
        m_hasLineGeometries = hasLines;
        m_hasAreaGeometries = hasAreas;
        m_hasTextGeometries = hasTexts;
        m_dataCharSet = dataCharSet;
        m_childTableList = childTableList;
        m_haveReadAllChildTables = false;
        m_isVolatile = isVolatile;
        m_languageCapabilities = languageCapabilities;
    }

    @Override
    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages() {
        return m_languageCapabilities;
    }

    @Override
    public Metadata getMetadata() {
        return m_delegate.getMetadata();
    }

    @Override
    public boolean isIndexed(final String attributeName) {
        return m_delegate.isIndexed(attributeName);
    }

    @Override
    public CharSet getCharSet(final String attributeName) {
        return m_dataCharSet;
    }

    /**
     * Changing the view is not supported, so the default view stays as it was given to the
     * constructor.
     */
    @Override
    public void setDefaultView(final String geometryAttributeName, final Envelope view) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCountKnown() {
        return m_delegate.isCountKnown();
    }

    @Override
    public long getCount() {
        return m_delegate.getCount();
    }

    @Override
    public Envelope getEnvelope(final String geometryAttributeName) {
        return m_delegate.getEnvelope(geometryAttributeName);
    }

    @Override
    public Envelope getDefaultView(final String geometryAttributeName) {
        return m_delegate.getDefaultView(geometryAttributeName);
    }

    /**
     * The predominant type is never computed here, so callers have to rely on the per-kind flags
     * below.
     */
    @Override
    public boolean isPredominantGeometryTypeKnown(final String geometryAttributeName) {
        return false;
    }

    @Override
    public GeometryType getPredominantGeometryType(final String geometryAttributeName) {
        return null;
    }

    /**
     * The name is validated before any file is read, so an invalid name fails at once. A flag that
     * is already TRUE is returned immediately; otherwise the children are scanned once and the
     * refreshed value is returned.
     */
    @Override
    public MVL hasPointGeometries(final String geometryAttributeName) {
        m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
        if (m_hasPointGeometries != MVL.TRUE && m_haveReadAllChildTables == false) {
            readAllChildTables();
        }
        return m_hasPointGeometries;
    }

    /**
     * Follows the same lazy pattern as hasPointGeometries, here for line geometries.
     */
    @Override
    public MVL hasLineGeometries(final String geometryAttributeName) {
        m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
        if (m_hasLineGeometries != MVL.TRUE && m_haveReadAllChildTables == false) {
            readAllChildTables();
        }
        return m_hasLineGeometries;
    }

    /**
     * Follows the same lazy pattern as hasPointGeometries, here for area geometries.
     */
    @Override
    public MVL hasAreaGeometries(final String geometryAttributeName) {
        m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
        if (m_hasAreaGeometries != MVL.TRUE && m_haveReadAllChildTables == false) {
            readAllChildTables();
        }
        return m_hasAreaGeometries;
    }

    /**
     * Follows the same lazy pattern as hasPointGeometries, here for text geometries.
     */
    @Override
    public MVL hasTextGeometries(final String geometryAttributeName) {
        m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
        if (m_hasTextGeometries != MVL.TRUE && m_haveReadAllChildTables == false) {
            readAllChildTables();
        }
        return m_hasTextGeometries;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_delegate.getAttributeDefinitions();
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_delegate.getPrimaryKeyMetadata();
    }

    @Override
    public Map<CursorProperties, Object> getSupportedCursorProperties() {
        return Collections.emptyMap();
    }

    /**
     * Consistent with supportsAdd, supportsRemove and supportsUpdate, which all return false.
     */
    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public Collection<String> getNames() {
        return Collections.emptySet();
    }

    @Override
    public String getDescription() {
        return m_delegate.getDescription();
    }

    @Override
    public boolean supportsAdd() {
        return false;
    }

    @Override
    public boolean supportsRemove() {
        return false;
    }

    @Override
    public boolean supportsUpdate() {
        return false;
    }

    /**
     * A scan triggered by a query about one kind refreshes all four flags at once, so later
     * queries for the other kinds find m_haveReadAllChildTables set and return the cached values
     * without reading any files.
     */
    private void readAllChildTables() {
        // Only the first child is opened as a TAB file, and its character set is used to decode
        // every map header read in the loop.
        final TABFile fileTAB = NativeFileReaderFactory.getTABFile(m_childTableList.get(0));

        MapFileHeader mh;

        final IFileChannelProvider fcp = NativeFileChannelPool.getProvider(m_isVolatile);
        // Starts at index 1; with fewer than two entries the loop does not run, the flags keep
        // their constructor values, and the table is still marked as read.
        for (int i = 1; i < m_childTableList.size(); i++) {
            /*
             * Once all geometries are known, don't read any more map files
             */
            if (m_hasPointGeometries == MVL.TRUE && m_hasLineGeometries == MVL.TRUE && m_hasAreaGeometries == MVL.TRUE && m_hasTextGeometries == MVL.TRUE) {
                break;
            }

            final File file = m_childTableList.get(i);

            // The map file is found by replacing the child's extension with .map; a child with no
            // such file is skipped and leaves the flags unchanged.
            final File mapFile = FileUtilities.getActualFile(IOUtilities.replaceExtension(file, ".map"));
            if (null == mapFile) {
                continue;
            }

            try {
                // The try-with-resources block closes each channel after its header is read, so at
                // most one child map file is open at a time.
                try (final IFileChannel fileChannel = fcp.get(mapFile)) {
                    mh = new MapFileHeader(fileChannel, fileTAB.getCharSet());
                    // Only flags that are not yet TRUE are overwritten, so a TRUE from an earlier
                    // header is kept while a FALSE can still turn TRUE; for example, if points are
                    // FALSE after child 1 and the header of child 2 reports 5 points, the flag
                    // becomes TRUE.
                    if (m_hasPointGeometries != MVL.TRUE) {
                        final long n = mh.getNumPointGeometries();
                        m_hasPointGeometries = n > 0 ? MVL.TRUE : MVL.FALSE;
                    }
                    if (m_hasLineGeometries != MVL.TRUE) {
                        final long n = mh.getNumLineGeometries();
                        m_hasLineGeometries = n > 0 ? MVL.TRUE : MVL.FALSE;
                    }
                    if (m_hasAreaGeometries != MVL.TRUE) {
                        final long n = mh.getNumAreaGeometries();
                        m_hasAreaGeometries = n > 0 ? MVL.TRUE : MVL.FALSE;
                    }
                    if (m_hasTextGeometries != MVL.TRUE) {
                        final long n = mh.getNumTextGeometries();
                        m_hasTextGeometries = n > 0 ? MVL.TRUE : MVL.FALSE;
                    }
                }
            } catch (final IOException e) {
                // The I/O failure is rethrown tagged with the child file. m_haveReadAllChildTables
                // stays false, and any flags already set from headers read before the failure are
                // kept.
                throw new MAPFileReaderException(file, e);
            }
        }

        m_haveReadAllChildTables = true;
    }
}
