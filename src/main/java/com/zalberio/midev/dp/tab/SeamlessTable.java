/*
 * Serves a read-only seamless table by working out which child tables a query touches and running
 * the query on them. The search method chooses child table names by filter type. Envelope, missing
 * and attribute-style filters read the names from the seamless index table itself. Key filters
 * take the names from the keys. Nearest and distance-to-edge filters are handed whole to a
 * distance-ordered cursor. The collected names and per-table searches are merged by a
 * SeamlessCursor under a primary-key cursor, while a file-change helper filled in the constructor
 * backs isModified.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.RemoveAttributeDefinitionFilter;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.IsModifiedFileHelper;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.UnsupportedSearchException;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.InListFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.EmptyCursor;
import com.zalberio.midev.util.MappedCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A representation of a seamless table.
 */
final class SeamlessTable implements IDataSourceTable, ICacheable {
    private static final Logger LOG = LoggerFactory.getLogger(SeamlessTable.class);

    /**
     * Special column name used for distance to centre order by.
     */
    private static final String DEFAULT_DISTANCE_COLUMN_NAME = "PB_DLG_DIST_COL";

    /**
     * Holds the datasource, definition, metadata and listener list, and tracks the closed state
     * used by close and isClosed.
     */
    private final DataSourceTableSupport m_dataSourceTableSupport;
    /**
     * Watches the seamless .tab, its .map sibling and every child table file; it is only consulted
     * by isModified, and only for volatile definitions.
     */
    private final IsModifiedFileHelper m_isModifiedFileHelper;

    /**
     * Creates a new seamless table instance.
     * @param tableDefinition information about this table
     * @param metadata        metadata for this table
     * @param dataSource      datasource that created this table
     * @param childTableList  list of child table files
     */
    SeamlessTable(NativeTableDefinition tableDefinition,
                  ITableMetadata metadata,
                  NativeDataSource dataSource,
                  List<File> childTableList) {
        m_dataSourceTableSupport = new DataSourceTableSupport(dataSource, tableDefinition, metadata, LOG);
        m_isModifiedFileHelper = new IsModifiedFileHelper();
        // Both the index table and its .map sibling are registered, so a change to either counts
        // as a modification of the whole table.
        m_isModifiedFileHelper.register(tableDefinition.getFile());
        m_isModifiedFileHelper.register(IOUtilities.replaceExtension(tableDefinition.getFile(), ".map"));
        // Child files come from the handler's scan of the index rows; a change to any one of them
        // also marks the seamless table modified.
        for (File file : childTableList) {
            m_isModifiedFileHelper.register(file);
        }
    }

    public ITableDefinition getDefinition() {
        return m_dataSourceTableSupport.getTableDefinition();
    }

    public IDataSource getDataSource() {
        return m_dataSourceTableSupport.getDataSource();
    }

    @Override
    public ITableMetadata getMetadata() {
        return m_dataSourceTableSupport.getTableMetadata();
    }

    public boolean isTransient() {
        // can't be persisted
        return true;
    }

    public boolean isReadOnly() {
        // can't be modified
        return true;
    }


    @Override
    public IFeatureIterator iterator() {
        // Iteration goes through the same filter dispatch as search, using the select-all filter
        // search.
        return search(FilterSearch.searchALL());
    }

    public void add(IFeature feature) {
        // Delegates to insert, which throws UnsupportedOperationException, so features can never
        // be added; addAll behaves the same way.
        insert(feature);
    }

    public void addAll(IFeatureCollection features) {
        insert(features);
    }

    public void remove(IFeature feature) {
        throw new UnsupportedOperationException();
    }

    public void removeAll(IFeatureCollection features) {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICursor search(ISearch search) {
        // A null property map is passed on to whichever cursor the chosen branch builds.
        return search(search, null);
    }

    @Override
    public ICursor search(ISearch search, Map<CursorProperties, Object> cursorProperties) {
        // Only filter searches are understood; any other search kind is rejected, with its class
        // name as the message.
        if (!(search instanceof FilterSearch)) {
            throw new UnsupportedSearchException(search.getClass().toString());
        }

        final NativeTableDefinition tableDefinition = (NativeTableDefinition) getDefinition();
        final FilterSearch filterSearch = (FilterSearch) search;
        final IFilter filter = filterSearch.getFilter();

        // table names and individual searches
        List<String> tableNames = new ArrayList<>();
        // Parallel lists: the search at each index is run against the child table named at the
        // same index, so both must always grow together.
        List<ISearch> tableSearches = new ArrayList<>();

        // A missing filter or an envelope filter picks children from the seamless index table,
        // where each row names one child and carries an Obj geometry.
        if (filter == null || filter instanceof EnvelopeFilter) {
            final TABFile fileTAB = NativeFileReaderFactory.getTABFile(
                new File(tableDefinition.getDirectory(), tableDefinition.getTableName() + ".tab"));
            final IDataSourceTable seamlessAsSimpleTable = NativeTableHandler.openSimpleTable((NativeDataSource) getDataSource(), tableDefinition, fileTAB);
            // The caller's search envelope is reapplied to the index table's Obj column; with no
            // filter the index search is unfiltered, so every listed child is chosen.
            final EnvelopeFilter simpleEnvelopeFilter = filter == null ? null : new EnvelopeFilter("Obj", ((EnvelopeFilter) filter).getSearchEnvelope());
            // Only the third column of the index table is read, and its string value in each row
            // is taken as a child table name.
            final FilterSearch seamlessAsSimpleSearch = new FilterSearch(
                new String[] { seamlessAsSimpleTable.getMetadata().getAttributeDefinitions().get(2).getName() },
                simpleEnvelopeFilter,
                null);
            final ICursor cursor = seamlessAsSimpleTable.search(seamlessAsSimpleSearch, cursorProperties);
            try {
                while (cursor.hasNext()) {
                    final IFeature feature = cursor.next();
                    final String tableName = feature.getString(0);
                    tableNames.add(tableName);
                    // Each child receives the caller's original search unchanged, envelope
                    // included, so rows are filtered again inside the child.
                    tableSearches.add(search);
                }
            } finally{
                // The index cursor and the temporarily opened index table are both released even
                // when reading the names fails.
                cursor.dispose();
                seamlessAsSimpleTable.close();
            }
        }
        else if (filter instanceof NearestFilter) {
            NearestFilter nearestFilter = (NearestFilter)filter;

            NearestFilter delegateFilter = nearestFilter;

            ISearch delegateSearch = search;

            String delegateDistanceColumn = DEFAULT_DISTANCE_COLUMN_NAME;

            // With no caller-named distance column, a column is added for the delegate cursor's
            // ordering and stripped again below. If the select list already holds PB_DLG_DIST_COL,
            // a random UUID suffix is appended, giving PB_DLG_DIST_COL_ plus the UUID, so the two
            // names cannot clash.
            if (nearestFilter.getDistanceColumnName() == null) {
                if (((FilterSearch) search).getSelectList().contains(DEFAULT_DISTANCE_COLUMN_NAME)) {
                    delegateDistanceColumn += "_" + UUID.randomUUID().toString();
                }

                delegateFilter = NearestFilter.newBuilder(nearestFilter).distanceColumn(delegateDistanceColumn).build();

                // The rebuilt search keeps the caller's select list, order by, direction, limit
                // and offset, and changes only the filter.
                delegateSearch = new FilterSearch(((FilterSearch)search).getSelectList(),
                    delegateFilter,
                    ((FilterSearch) search).getOrderBy(),
                    ((FilterSearch) search).getOrderByDirection(),
                    ((FilterSearch) search).getLimit(),
                    ((FilterSearch) search).getOffset());
            }

            Length maxDistance = delegateFilter.getDistance();
            // For these two distance filter types the filter's distance is not used as the cutoff;
            // an infinite length in metres lets the cursor consider candidates at any range.
            if (nearestFilter.getDistanceFilterType() == DistanceFilterType.ENVELOPES_INTERSECT ||
                nearestFilter.getDistanceFilterType() == DistanceFilterType.ENTIRELY_BEYOND) {

                maxDistance = new Length(Double.POSITIVE_INFINITY, LinearUnit.METER);
            }

            ICursor distanceCursor = new SeamlessDistanceOrderCursor(tableDefinition,
                delegateSearch,
                delegateFilter.getSearchGeometry(),
                maxDistance,
                delegateFilter.getNumberOfCandidates(),
                new SeamlessNearestDistanceResolver(delegateFilter),
                new SeamlessNearestSorter(delegateFilter));

            // Wrapping in a MappedCursor that drops only the generated column gives back rows with
            // the caller's own columns; a caller-supplied distance column is left in place.
            if (nearestFilter.getDistanceColumnName() == null) { // ie we altered the filter earlier
                RemoveAttributeDefinitionFilter attributeFilter = new RemoveAttributeDefinitionFilter(
                    Collections.singleton(delegateDistanceColumn),
                    distanceCursor.getAttributeDefinitions()
                );

                distanceCursor = new MappedCursor(distanceCursor, attributeFilter);
            }

            // Nearest searches return here and bypass the name lists and the merging cursor below.
            return distanceCursor;
        }
        // otherwise we execute the filter on the sub-tables if they are a filter type
        // we know about
        else if (filter instanceof AttributeFilter
            || filter instanceof InListFilter
            || filter instanceof LikeFilter) {
            // Attribute, in-list and like filters cannot be judged from the index table. Every
            // child listed there is chosen, and each child then applies the caller's filter
            // itself.
            final TABFile fileTAB = NativeFileReaderFactory.getTABFile(
                new File(tableDefinition.getDirectory(), tableDefinition.getTableName() + ".tab"));

            final IDataSourceTable seamlessAsSimpleTable = NativeTableHandler.openSimpleTable((NativeDataSource) getDataSource(), tableDefinition, fileTAB);
            final FilterSearch seamlessAsSimpleSearch = new FilterSearch(
                new String[] { seamlessAsSimpleTable.getMetadata().getAttributeDefinitions().get(2).getName() },
                null,
                null);
            ICursor cursor = seamlessAsSimpleTable.search(seamlessAsSimpleSearch, cursorProperties);
            try {
                while (cursor.hasNext()) {
                    final IFeature feature = cursor.next();
                    final String tableName = feature.getString(0);
                    tableNames.add(tableName);
                    tableSearches.add(search);
                }
            } finally {
                cursor.dispose();
                seamlessAsSimpleTable.close();
            }
        }
        else if (filter instanceof KeyFilter) {
            // OK, if we have a key filter, we can assume that the keys contain the
            // shortname (without the extension) for specific tables.  If that is
            // not the case, this entire plugin is broken :)

            // Get a set of all the keys being searched for...
            final KeyFilter keyFilter = (KeyFilter) filter;
            // Each key string is expected to hold a child table name and a key inside that child,
            // separated by a colon.
            Set<String> keysAsStrings = keyFilter.getKeyList();

            // Get a map of all the keys acutually to search for (but organised so we
            // can batch up the individual tables)
            Map<String, Set<String>> tables = new HashMap<String, Set<String>>();
            // Example: keys ROADS:17, ROADS:42 and RIVERS:3 group into ROADS with {17, 42} and
            // RIVERS with {3}. The table name is the part before the first colon, and the key is
            // the part between the first and second colon.
            for(String keyAsString : keysAsStrings){
                // we get the table name and the key from the string...
                // WARNING WARNING NOT ANYONE WARNING - this will go bad if the
                // table name contains colons
                String[] split = keyAsString.split(":");
                String tableName = split[0];

                // we are interested in this table so put the keys in a set associated
                // with this table name
                Set<String> keys = tables.get(tableName);
                if(keys == null){
                    keys = new HashSet<String>();
                    tables.put(tableName, keys);
                }
                // Keys repeated within one table collapse in the set, so each child sees each key
                // once.
                keys.add(split[1]);
            }

            // now to build the table searches for each of the different tables
            for(Map.Entry<String, Set<String>> stringSetEntry : tables.entrySet()){
                String tableName = stringSetEntry.getKey();
                Set<String> keys = stringSetEntry.getValue();

                // Each child gets a fresh search built from the caller's select list and only its
                // own keys, and one name-search pair is added for each distinct table.
                IFilter tableKeyFilter = new KeyFilter(keys);
                FilterSearch tableSearch = new FilterSearch(filterSearch.getSelectList(), tableKeyFilter, null);
                tableNames.add(tableName);
                tableSearches.add(tableSearch);
            }
        }
        // Distance to edge
        else if (filter instanceof DistanceToEdgeFilter) {
            // Distance-to-edge searches, like nearest ones, go straight to a distance-ordered
            // cursor. That cursor is given the caller's search and the filter's geometry, maximum
            // distance and candidate count.
            final DistanceToEdgeFilter dteFilter = (DistanceToEdgeFilter) filter;
            ICursor distanceCursor = new SeamlessDistanceOrderCursor(tableDefinition,
                                                                     search,
                                                                     dteFilter.getSearchGeometry(),
                                                                     dteFilter.getMaxDistance(),
                                                                     dteFilter.getMaxCandidates(),
                                                                     new SeamlessDTEDistanceResolver(dteFilter),
                                                                     new SeamlessDTESorter(dteFilter));
            return distanceCursor;
        }
        else {
            // Any other filter type is refused; a null filter never reaches this line because the
            // first branch takes it.
            throw new UnsupportedOperationException("Unsupported IFilter: " + filter.getClass());
        }

        // the subset of columns required.
        List<IAttributeDefinition> attributeDefinitions =
                NativeDataProvider.filterAttributes(filterSearch.getSelectList(),
                                                    getMetadata().getAttributeDefinitions(),
                                                    true);

        AttributeDefinitionCollection newAttributeDefinitions =
                new AttributeDefinitionCollection(attributeDefinitions);
        // Columns selected under an alias carry it, as in the rows the child tables return.
        if (filterSearch.getSelectList().containsAlias()) {
            newAttributeDefinitions = AttributeDefinitionFilterUtilities.createRenameAttributeDefinitionFilter(
                filterSearch.getSelectList(), newAttributeDefinitions).getAttributeDefinitionCollection();
        }

        ICursor cursor;
        if (tableNames.isEmpty()) {
            // we have to return a cursor with the right columns but with no rows because
            // we found no matching tables
            cursor = new EmptyCursor(newAttributeDefinitions);
        }
        else {
            // The name and search lists are passed together, so their order and lengths must
            // match, along with the resolved columns and the caller's properties.
            SeamlessCursor seamlessCursor = new SeamlessCursor(tableNames,
                tableSearches,
                tableDefinition,
                newAttributeDefinitions,
                cursorProperties);
            cursor = new SeamlessPrimaryKeyCursor(seamlessCursor, null);
        }
        return cursor;
    }

    @Override
    public void close() {
        m_dataSourceTableSupport.close(this);
    }

    public boolean isClosed() {
        return m_dataSourceTableSupport.isClosed();
    }

    public void add(IDataSourceTableListener listener) {
        m_dataSourceTableSupport.add(listener);
    }

    public void remove(IDataSourceTableListener listener) {
        m_dataSourceTableSupport.remove(listener);
    }

    public LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view) {
        throw new UnsupportedOperationException();
    }

    public IKey insert(IFeature feature) {
        throw new UnsupportedOperationException();
    }

    public List<IKey> insert(IFeatureCollection featureCollection) {
        throw new UnsupportedOperationException();
    }

    public List<IKey> insert(IFeatureCollection featureCollection, int commitInterval) {
        throw new UnsupportedOperationException();
    }

    public boolean isModified() {
        // Non-volatile definitions always report unmodified without checking any file.
        if (!((NativeTableDefinition) getDefinition()).isVolatile()) {
            return false;
        }
        else {
            // Read only when in use, recording all dependencies.
            return m_isModifiedFileHelper.isModified();
        }
    }

}
