package com.zalberio.midev.dp.tab;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.tab.dat.DATTableInfo;
import com.zalberio.midev.dp.tab.map.IntRect;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileHeader;
import com.zalberio.midev.dp.tab.map.geom.MapGeometryReader;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.dp.tab.util.StyleInfo;
import com.zalberio.midev.dp.tab.util.UniqueStyleVisitor;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.index.rtree.IRTreeNode;
import com.zalberio.midev.io.IsModifiedFileHelper;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.UnsupportedSearchException;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.InListFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.EmptyCursor;
import com.zalberio.midev.util.MappedCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple (or seamless index) TAB table read from its files. The table itself is read-only;
 * WritableNativeTable wraps it when the table may be written.
 */
final class NativeTable implements IDataSourceTable, ICacheable {
    private static final Logger LOG = LoggerFactory.getLogger(NativeTable.class);

    private final DataSourceTableSupport m_dataSourceTableSupport;
    private final NativeTableDefinition m_definition;
    private final NativeTableMetadata m_metadata;
    private final NativeFileReaderFactory m_fileReaderFactory;
    private final DATTableInfo m_tableInfo;
    private final IsModifiedFileHelper m_isModifiedFileHelper;

    /**
     * Creates a table over files that have already been opened.
     * @param dataSource        datasource that created this table
     * @param definition        information about this table
     * @param metadata          metadata for this table
     * @param fileReaderFactory the readers of the table's files
     * @param tableInfo         the columns of the .dat file
     */
    NativeTable(NativeDataSource dataSource,
                NativeTableDefinition definition,
                NativeTableMetadata metadata,
                NativeFileReaderFactory fileReaderFactory,
                DATTableInfo tableInfo) {
        m_dataSourceTableSupport = new DataSourceTableSupport(dataSource, definition, metadata, LOG);
        m_definition = definition;
        m_metadata = metadata;
        m_fileReaderFactory = fileReaderFactory;
        m_tableInfo = tableInfo;
        // The .tab file and every file read with it are tracked, so a change to any of them makes
        // a volatile table count as modified.
        m_isModifiedFileHelper = new IsModifiedFileHelper();
        m_isModifiedFileHelper.register(definition.getFile());
        for (File file : fileReaderFactory.getFiles()) {
            m_isModifiedFileHelper.register(file);
        }
    }

    public NativeDataSource getDataSource() {
        // The cast holds because the constructor accepts only a NativeDataSource.
        return (NativeDataSource) m_dataSourceTableSupport.getDataSource();
    }

    @Override
    public NativeTableDefinition getDefinition() {
        return m_definition;
    }

    @Override
    public NativeTableMetadata getMetadata() {
        return m_metadata;
    }

    NativeFileReaderFactory getFileReaderFactory() {
        return m_fileReaderFactory;
    }

    DATTableInfo getTableInfo() {
        return m_tableInfo;
    }

    /**
     * @return SIMPLE, or SEAMED for the index table of a seamless table.
     */
    public NativeType getType() {
        return m_fileReaderFactory.getTABFile().getTabType();
    }

    public boolean isReadOnly() {
        return m_metadata.isReadOnly();
    }

    public boolean isTransient() {
        // backed by files
        return false;
    }

    public boolean isModified() {
        // Only volatile tables check their files for changes.
        if (!m_definition.isVolatile()) {
            return false;
        }
        return m_isModifiedFileHelper.isModified();
    }

    @Override
    public IFeatureIterator iterator() {
        // An unfiltered search, so it yields every row with every column.
        return search(FilterSearch.searchALL());
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICursor search(ISearch search) {
        // A null property map is passed because this table reads no cursor properties.
        return search(search, null);
    }

    /**
     * Runs a filter search. The cursor properties are not used: the table supports none.
     */
    @Override
    public ICursor search(ISearch search, Map<CursorProperties, Object> cursorProperties) {
        // Only filter searches are understood. Any other search type is rejected before anything
        // is read.
        if (!(search instanceof FilterSearch)) {
            throw new UnsupportedSearchException(search.getClass().toString());
        }

        final FilterSearch filterSearch = (FilterSearch) search;
        final SelectList selectList = filterSearch.getSelectList();
        final IFilter filter = filterSearch.getFilter();

        // The cursor's columns come from the select list. The primary key metadata is the same for
        // every search.
        final IFeatureMetadata metadata = new FeatureMetadata(
            NativeDataProvider.filterAttributes(selectList, m_metadata.getAttributeDefinitions(), isReadOnly()),
            NativeDataProvider.PRIMARY_KEY_METADATA);
        final NativeCursorFactory factory = new NativeCursorFactory(this, metadata);

        ICursor cursor;
        if (filter == null) {
            cursor = factory.queryAll();
        }
        else if (filter instanceof EnvelopeFilter) {
            // Spatial searches need the .map file; a table without one has no geometries to find.
            if (!m_fileReaderFactory.hasMAPFile()) {
                cursor = new EmptyCursor(metadata.getAttributeDefinitions());
            }
            else {
                cursor = factory.queryInRect(((EnvelopeFilter) filter).getSearchEnvelope());
            }
        }
        else if (filter instanceof KeyFilter) {
            // Keys become sorted, distinct record numbers. Keys that are not numbers are dropped,
            // so a list made only of such keys selects no rows.
            cursor = factory.queryByKey(toRecordNumbers(((KeyFilter) filter).getKeyList()));
        }
        else if (filter instanceof NearestFilter) {
            // Like the envelope search, a nearest search on a table without a .map file finds
            // nothing rather than failing.
            if (!m_fileReaderFactory.hasMAPFile()) {
                return new EmptyCursor(metadata.getAttributeDefinitions());
            }
            // The nearest cursor receives the whole search, select list included.
            return factory.queryNearest(filterSearch);
        }
        else if (filter instanceof DistanceToEdgeFilter) {
            // Distance to edge is measured through the prepared geometry (.pgd) file.
            if (!m_fileReaderFactory.hasPreparedGeometryFile()) {
                // Unlike the spatial searches above, a missing .pgd file is an error, not an empty
                // result.
                throw new UnsupportedSearchException("Distance to edge search needs a prepared geometry file: "
                    + m_definition.getFile());
            }
            // The distance to edge cursor applies the select list's aliases itself.
            return factory.queryDistanceToEdge(filterSearch);
        }
        else if (filter instanceof AttributeFilter) {
            cursor = factory.queryByAttribute((AttributeFilter) filter);
        }
        else if (filter instanceof InListFilter) {
            cursor = factory.queryInList((InListFilter) filter);
        }
        else if (filter instanceof LikeFilter) {
            cursor = factory.queryLike((LikeFilter) filter);
        }
        else {
            throw new UnsupportedOperationException("Unsupported IFilter: " + filter.getClass());
        }

        // Columns selected under an alias are renamed.
        if (selectList.containsAlias()) {
            // The nearest and distance-to-edge branches return before this point, so their cursors
            // are never wrapped here.
            cursor = new MappedCursor(cursor,
                AttributeDefinitionFilterUtilities.createRenameAttributeDefinitionFilter(selectList, cursor.getAttributeDefinitions()));
        }
        return cursor;
    }

    /**
     * Builds the legend of the table: the distinct styles of its geometries, each with the kind of
     * geometry and the number of rows that use it.
     *
     * @param descriptionColumn the column whose values label the legend entries; may be null.
     * @param view              only geometries meeting this envelope count; null for all.
     * @return the legend; without a .map file it has no entries.
     */
    public LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view) {
        // The visitor collects each distinct style with its geometry type and row count.
        final UniqueStyleVisitor visitor = new UniqueStyleVisitor();
        if (m_fileReaderFactory.hasMAPFile()) {
            // The reader is opened with the table's volatile flag and is closed by the try block,
            // even when the walk fails.
            try (MapFile mapFile = m_fileReaderFactory.createMAPReader(m_definition.isVolatile())) {
                final MapFileHeader header = mapFile.getMapHeader();
                final MapGeometryReader reader = new MapGeometryReader(mapFile, header.getCoordSys(),
                    header.getAffineTransform(), m_metadata.getCharSet(NativeDataProvider.FEATURE_GEOMETRY_COLUMN_NAME));
                // A file without geometry blocks has nothing to visit.
                if (header.getNumLevels() > 0 && header.getFirstBlockOffset() > 0L) {
                    // A null view leaves both search rectangles null, and then every geometry is
                    // counted.
                    final DoubleRect searchRect = view == null ? null : toTableRect(view);
                    // The table rectangle is converted into the .map grid. IntRect rounds outward,
                    // so geometries on its border still count.
                    final IntRect intSearchRect = searchRect == null ? null : new IntRect(reader.transformSearchRect(searchRect));
                    final MapFileRTreeHelper rtree = new MapFileRTreeHelper(reader, mapFile);
                    visit(rtree.getRootNode(), searchRect, intSearchRect, visitor);
                }
            }
        }

        final List<LegendMetadata.Entry> entries = new ArrayList<>();
        for (Map.Entry<IStyle, StyleInfo> style : visitor.getStyles().entrySet()) {
            entries.add(new LegendMetadata.Entry(style.getKey(), style.getValue().getGeometryType(), style.getValue().getCount()));
        }
        return new LegendMetadata(descriptionColumn, entries);
    }

    @Override
    public void close() {
        m_dataSourceTableSupport.close(this);
    }

    public boolean isClosed() {
        return m_dataSourceTableSupport.isClosed();
    }

    @Override
    public void add(IDataSourceTableListener listener) {
        m_dataSourceTableSupport.add(listener);
    }

    @Override
    public void remove(IDataSourceTableListener listener) {
        m_dataSourceTableSupport.remove(listener);
    }

    /**
     * Keys of a native table are record numbers. They are returned sorted and without duplicates;
     * a key that is not a number names no record and is left out.
     */
    private static long[] toRecordNumbers(final Iterable<String> keys) {
        // The TreeSet sorts the keys and removes duplicates: " 7", "3", "7" and "x" give [3, 7].
        final TreeSet<Long> recordNumbers = new TreeSet<>();
        for (String key : keys) {
            try {
                recordNumbers.add(Long.parseLong(key.trim()));
            }
            catch (NumberFormatException e) {
                LOG.debug("Ignoring key {}: not a record number", key);
            }
        }
        final long[] result = new long[recordNumbers.size()];
        int i = 0;
        for (Long recordNumber : recordNumbers) {
            result[i++] = recordNumber;
        }
        return result;
    }

    /**
     * Converts an envelope into a rectangle in the table's coordinate system.
     */
    private DoubleRect toTableRect(final Envelope envelope) {
        final DirectPosition ll = envelope.getLowerLeft();
        final DirectPosition ur = envelope.getUpperRight();
        final CoordSys tableCoordSys = m_metadata.getCoordSys();
        // An envelope already in an equivalent coordinate system is used as is, without a
        // transform.
        if (envelope.getSpatialInfo().getCoordSys().equivalent(tableCoordSys)) {
            return new DoubleRect(ll, ur);
        }
        // Otherwise both corners are transformed from the envelope's system into the table's.
        final CoordTransform transform = envelope.getSpatialInfo().getCoordSys().createCoordTransform(tableCoordSys);
        return transform.transform(new DoubleRect(ll, ur));
    }

    /**
     * Walks the R-tree below the node, entering only nodes whose bounds meet the search rectangle,
     * and hands each geometry that meets it to the visitor.
     */
    private static void visit(final IRTreeNode node,
                              final DoubleRect searchRect,
                              final IntRect intSearchRect,
                              final UniqueStyleVisitor visitor) {
        if (node.isLeaf()) {
            for (int i = 0; i < node.size(); i++) {
                final MapGeometryReader.MapGeometry geometry = (MapGeometryReader.MapGeometry) node.getChild(i);
                // Leaves are tested in the .map file's integer grid. A geometry without bounds
                // counts only when there is no search rectangle.
                if (intSearchRect == null
                    || (geometry.getBounds() != null && geometry.getBounds().intersects(intSearchRect))) {
                    visitor.visit(geometry);
                }
            }
        }
        else {
            for (int i = 0; i < node.size(); i++) {
                final IRTreeNode child = (IRTreeNode) node.getChild(i);
                // Inner nodes are tested with the double rectangle in table coordinates. A subtree
                // whose bounds miss it is skipped whole.
                if (searchRect == null || intersects(child.getBounds(), searchRect)) {
                    visit(child, searchRect, intSearchRect, visitor);
                }
            }
        }
    }

    private static boolean intersects(final Envelope bounds, final DoubleRect rect) {
        return new DoubleRect(bounds.getLowerLeft(), bounds.getUpperRight()).intersects(rect);
    }
}
