package com.zalberio.midev.dp.tab;

import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.dp.tab.dat.DATReader;
import com.zalberio.midev.dp.tab.id.AllIDsIterator;
import com.zalberio.midev.dp.tab.id.IDArrayIterator;
import com.zalberio.midev.dp.tab.id.IDIterator;
import com.zalberio.midev.dp.tab.ind.INDReader;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.InListFilter;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.EmptyCursor;

import gnu.trove.list.array.TLongArrayList;
import gnu.trove.set.hash.TLongHashSet;

import java.io.IOException;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * Used to generate NativeCursors.
 */
final class NativeCursorFactory {

    private final NativeTable m_nativeTable;
    private final IFeatureMetadata m_metadata;

    /**
     * Creates a NativeCursorFactory.
     *
     * @param nativeTable the NativeTable.
     * @param metadata    the IFeatureMetadata describing the current select.
     */
    NativeCursorFactory(final NativeTable nativeTable, final IFeatureMetadata metadata) {
        m_nativeTable = nativeTable;
        m_metadata = metadata;
    }

    /**
     * Processes query all request.
     *
     * @return a Cursor.
     */
    public ICursor queryAll() {
        // The long count is narrowed to int because AllIDsIterator takes an int; a table past
        // Integer.MAX_VALUE records would wrap here.
        int recordCount = (int)m_nativeTable.getMetadata().getCount();

        // An empty table returns a cursor with the select's columns but no rows, so callers never
        // see a null cursor.
        if (recordCount == 0) {
            return new EmptyCursor(m_metadata.getAttributeDefinitions());
        }

        return new QueryByIDCursor(m_nativeTable, m_metadata, new AllIDsIterator(recordCount));
    }
    /**
     * Processes query by key request.
     *
     * @param keyList the list of keys for which to retrieve tuples.
     * @return a Cursor.
     */
    
    public ICursor queryByKey(final long[] keyList) {
        // Only the table being empty short-circuits; an empty or unknown key list still goes to
        // QueryByIDCursor.
        if (m_nativeTable.getMetadata().getCount() == 0) {
            return new EmptyCursor(m_metadata.getAttributeDefinitions());
        }

        return new QueryByIDCursor(m_nativeTable, m_metadata, new IDArrayIterator(keyList));
    }

    /**
     * Produces a cursor with tuples whose geometries lie in the envelope.
     *
     * @param envelope the query area
     * @return a QueryByRectCursor
     */
    public ICursor queryInRect(final Envelope envelope) {
        DirectPosition ll = envelope.getLowerLeft();
        DirectPosition ur = envelope.getUpperRight();

        DoubleRect bounds;
        // When both coordinate systems are equivalent the envelope corners are used as they are,
        // with no transform.
        if (envelope.getSpatialInfo().getCoordSys().equivalent(m_nativeTable.getMetadata().getCoordSys())) {
            bounds = new DoubleRect(ll, ur);
        }
        else {
            CoordTransform ct = envelope.getSpatialInfo().getCoordSys().createCoordTransform(m_nativeTable.getMetadata().getCoordSys());
            // A degenerate envelope (a single point) has its one corner transformed in place and
            // used for both corners, giving a zero-area rectangle in the table's coordinate
            // system.
            if (ll.equalsXY(ur)) {
                ct.transform(ll, ll);
                bounds = new DoubleRect(ll, ll);
            }
            else {
                // A real rectangle is transformed as a whole rather than corner by corner, since a
                // projected box need not map its two corners onto the new bounds.
                bounds = new DoubleRect(ll, ur);
                bounds = ct.transform(bounds);
            }
        }
        return new QueryByRectCursor(m_nativeTable, m_metadata, bounds);
    }

    /**
     * Returns a cursor containing the nearest n geometries to the search
     * geometry.
     * @param filterSearch the search request
     *
     * @return an iterator over tuples representing the nearest features
     */
    public ICursor queryNearest(final FilterSearch filterSearch) {
        NearestFilter nearestFilter = (NearestFilter)filterSearch.getFilter();
        // Point searches go through distance to edge only when a prepared geometry file exists;
        // any other geometry or a table without that file uses the general nearest cursor.
        if (nearestFilter.getSearchGeometry().getType().equals(GeometryType.POINT) &&
            m_nativeTable.getFileReaderFactory().hasPreparedGeometryFile()) {

            return new QueryNearestUsingDistanceToEdgeCursor(m_nativeTable, m_metadata, filterSearch);
        }

        // The geometry column is needed to measure distance, so it is added to a copy of the
        // select list when absent; the caller's select list is left as it is.
        IFeatureMetadata nearestSearchMetadata = m_metadata;
        // Make sure the geometry column is part of the select list for this request.
        if (!filterSearch.getSelectList().contains(NativeDataProvider.FEATURE_GEOMETRY_COLUMN_NAME)) {
            SelectList selectList = filterSearch.getSelectList().getCopy();
            selectList.add(NativeDataProvider.FEATURE_GEOMETRY_COLUMN_NAME);
            nearestSearchMetadata = new FeatureMetadata(
                NativeDataProvider.filterAttributes(selectList, m_nativeTable.getMetadata().getAttributeDefinitions(), m_nativeTable.isReadOnly()),
                NativeDataProvider.PRIMARY_KEY_METADATA);
        }

        return new QueryNearestCursor(m_nativeTable, nearestSearchMetadata, filterSearch);

    }

    /**
     * Queries the features by distance to edge for a POINT query.
     *
     * @param search the search
     *
     * @return a Cursor
     */
    public ICursor queryDistanceToEdge(final FilterSearch search) {
        return new DistanceToEdgeCursor(m_nativeTable, m_metadata, search);
    }

    //filter request handlers

    /**
     * Searches using a relational (non-spatial) filter. If the table is
     * indexed, then the index is used to find keys; if not present, the data
     * table is used.
     *
     * @param filter the filter
     * @return a Cursor
     */
    public ICursor queryByAttribute(final AttributeFilter filter) {
        int recordCount = (int)m_nativeTable.getMetadata().getCount();

        if (recordCount == 0) {
            return new EmptyCursor(m_metadata.getAttributeDefinitions());
        }

        // Checking the column against the table's own definitions makes an unknown name fail fast
        // with IllegalArgumentException instead of deep in the cursor.
        IAttributeDefinition attributeDefinition = m_nativeTable.getMetadata().getAttributeDefinitions().
            get(filter.getAttributeName());

        if (attributeDefinition == null) {
            throw new IllegalArgumentException("Invalid filter column: " +
                                               filter.getAttributeName());
        }
        IDIterator idIterator = null;

        // The index is used only for EQUAL on an indexed column; every other operator scans all
        // records, and QueryByIDCursor applies the filter to each.
        if (filter.getFilterOperator() == ComparisonOperator.EQUAL &&
            m_nativeTable.getFileReaderFactory().getTABFile().getIndexInfo().isIndexed(attributeDefinition.getName())) {

            IAttributeValue value = filter.getFilterArgument();
            idIterator = new IDArrayIterator(queryByAttribute(attributeDefinition.getName(), value));
        }
        else {
            idIterator = new AllIDsIterator(recordCount);
        }
        // The filter is passed on even when the index already chose the IDs, so each row is tested
        // against it again.
        return new QueryByIDCursor(m_nativeTable, m_metadata, idIterator, filter);
    }

    /**
     * Handler for searches using an IN list.
     *
     * @param filter the filter
     * @return the cursor for the in list search.
     */
    public ICursor queryInList(final InListFilter filter) {
        int recordCount = (int)m_nativeTable.getMetadata().getCount();

        // An empty IN list can match nothing, so it returns an empty cursor before the column is
        // even looked up.
        if ((recordCount == 0) || filter.getArgumentList().isEmpty()) {
            return new EmptyCursor(m_metadata.getAttributeDefinitions());
        }

        String queryCol = filter.getAttributeName();
        int queryColIndex = m_nativeTable.getTableInfo().getColumnIndex(queryCol);
        if (queryColIndex < 0) { //column not found
            throw new IllegalArgumentException("Invalid filter column: " +
                                               filter.getAttributeName());
        }
        IDIterator idIterator;

        if (m_nativeTable.getFileReaderFactory().hasINDFile() &&
            m_nativeTable.getFileReaderFactory().getTABFile().getIndexInfo().isIndexed(queryCol)) {
            //use IND lookup per value in IN list
            IAttributeDefinition columnInfo = m_nativeTable.getTableInfo().getColumnInfo(queryColIndex);
            // One index reader serves every value in the list and is closed when the block ends.
            try (INDReader indReader = m_nativeTable.getFileReaderFactory().createINDReader(m_nativeTable.getDefinition().isVolatile())) {
                // The IDs found for all values are gathered in a set, so a record found for two list
                // values (a repeated value, or values the index keys alike) is returned once, in
                // record order as the scan returns it.
                TLongHashSet ids = new TLongHashSet();
                for (IAttributeValue value : filter.getArgumentList()) {
                    ids.addAll(indReader.queryByAttribute(value, columnInfo));
                }
                long[] recordNumbers = ids.toArray();
                Arrays.sort(recordNumbers);
                idIterator = new IDArrayIterator(recordNumbers);
            }
            catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        else {
            //check the data table
            TLongArrayList results = new TLongArrayList();

            // A single AllType instance is reused for every record, so its contents are
            // overwritten on each read.
            IAttributeValue testAttr = new AllType();
            NativeAttributeComparator attributeComparator = NativeAttributeComparator.newInstance();
            // A TreeSet ordered by NativeAttributeComparator makes each membership test
            // logarithmic and matches values by that comparator rather than by equals.
            TreeSet<IAttributeValue> inListValues = new TreeSet<>(attributeComparator);
            inListValues.addAll(filter.getArgumentList());

            try (DATReader dat = m_nativeTable.getFileReaderFactory().createDATReader(m_nativeTable.getDefinition().isVolatile())) {
                // Record numbers start at 1 and run to the record count inclusive; deleted records
                // are skipped.
                for (long i = 1L; i <= dat.getRecordCount(); ++i) {
                    if (!dat.isDeleted(i)) {
                        dat.getValue(i, queryColIndex, testAttr);
                        if (inListValues.contains(testAttr)) {
                            results.add(i);
                        }
                    }
                }
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
            idIterator = new IDArrayIterator(results.toArray());
        }
        return new QueryByIDCursor(m_nativeTable, m_metadata, idIterator, filter);
    }

    /**
     * Handler for searches using LIKE.
     *
     * @param filter the filter
     * @return the cursor for the like search
     */
    public ICursor queryLike(final LikeFilter filter) {
        // LIKE never uses an index; it always scans every record and leaves matching to
        // QueryByIDCursor.
        int recordCount = (int)m_nativeTable.getMetadata().getCount();

        if (recordCount == 0) {
            return new EmptyCursor(m_metadata.getAttributeDefinitions());
        }

        IAttributeDefinition attributeDefinition = m_nativeTable.getMetadata().getAttributeDefinitions().
            get(filter.getAttributeName());

        if (attributeDefinition == null) {
            throw new IllegalArgumentException("Invalid filter column: " +
                                               filter.getAttributeName());
        }

        IDIterator idIterator = new AllIDsIterator(recordCount);

        return new QueryByIDCursor(m_nativeTable, m_metadata, idIterator, filter);
    }

    /**
     * Queries by Attribute, first selecting from the index then from the data
     * table if an index isn't available.
     *
     * @param queryCol the column name to query
     * @param searchAttribute the value to search for
     * @return a long[] containing the keys in the resultant features
     */
    private long[] queryByAttribute(final String queryCol, final IAttributeValue searchAttribute) {
        // View tables are rejected before any column lookup.
        if (m_nativeTable.getFileReaderFactory().getTABFile().getTabType() == NativeType.VIEW) {
            throw new UnsupportedOperationException("View TABs not supported.");
        }

        int queryColIndex = m_nativeTable.getTableInfo().getColumnIndex(queryCol);
        long[] ids;

        // A column index at or beyond the column count means the name is not a real table column,
        // which leads to the primary key or error branches below.
        if (queryColIndex < m_nativeTable.getTableInfo().getColumnCount()) {
            if (m_nativeTable.getFileReaderFactory().hasINDFile() &&
                m_nativeTable.getFileReaderFactory().getTABFile().getIndexInfo().isIndexed(queryCol)) {

                //use IND lookup
                IAttributeDefinition columnInfo = m_nativeTable.getTableInfo().getColumnInfo(queryColIndex);
                try (INDReader indReader = m_nativeTable.getFileReaderFactory().createINDReader(m_nativeTable.getDefinition().isVolatile())) {
                    ids = indReader.queryByAttribute(searchAttribute, columnInfo);
                }
                catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            else {
                //check the data table
                TLongArrayList results = new TLongArrayList();

                IAttributeValue testAttr = new AllType();

                try (DATReader dat = m_nativeTable.getFileReaderFactory().createDATReader(m_nativeTable.getDefinition().isVolatile())) {
                    for (long i = 1L; i <= dat.getRecordCount(); ++i) {
                        if (!dat.isDeleted(i)) {
                            dat.getValue(i, queryColIndex, testAttr);
                            // Matching here uses equals on the search value, unlike the comparator
                            // used for IN lists.
                            if (searchAttribute.equals(testAttr)) {
                                results.add(i);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                ids = results.toArray();
            }
        }
        else if (NativeDataProvider.PRIMARY_KEY_COLUMN_NAME.equals(queryCol)) {
            //MapInfo_ID is special as it is not a real attribute
            ids = new long[] {searchAttribute.getLong()};
        }
        else {
            throw new IllegalArgumentException("Unable to find column: " + queryCol);
        }
        return ids;
    }

}
