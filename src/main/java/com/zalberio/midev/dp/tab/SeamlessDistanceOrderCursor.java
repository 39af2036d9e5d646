package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.CursorSupport;
import com.zalberio.midev.util.MbrDistanceOp;
import com.zalberio.midev.util.nearest.ICandidateProcessor;
import com.zalberio.midev.util.nearest.INearestNode;
import com.zalberio.midev.util.nearest.SearchNearest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A cursor that retrieves a search against a seamless table in distance order.
 */
public final class SeamlessDistanceOrderCursor implements ICursor {

    private final NativeTableDefinition m_tableDefinition;
    private final IDistanceResolver m_distanceResolver;
    private final ISearch m_search;
    private final MbrDistanceOp m_mbrDistanceOp;
    private final SearchNearest<ISeamlessNode> m_seamlessSearch;
    private final CursorSupport m_cursorSupport;
    private final List<ICursor> m_registeredCursors = new ArrayList<>();
    private final Comparator<IFeature> m_sorter;
    
    private AttributeDefinitionCollection m_attributes;

    private IDataSourceTable m_baseTable;

    private IFeature m_nextFeature;

    /**
     * Constructs a new SeamlessDistanceOrderCursor.
     *
     * @param tableDefinition the table definition of the base table
     * @param search the search the cursor should perform
     * @param queryGeometry the geometry to use as a basis for distances
     * @param maxDistance the maximum distance within which to search, or null for no limit
     * @param maxCandidates the maximum number of candidates to return
     * @param distanceResolver an IDistanceResolver that returns distance
     * @param sorter the comparator used to order features
     */
    public SeamlessDistanceOrderCursor(final NativeTableDefinition tableDefinition,
                                       final ISearch search,
                                       final IFeatureGeometry queryGeometry,
                                       final Length maxDistance,
                                       final int maxCandidates,
                                       final IDistanceResolver distanceResolver, Comparator<IFeature> sorter) {
        m_tableDefinition = tableDefinition;
        m_search = search;
        m_mbrDistanceOp = new MbrDistanceOp(queryGeometry.getEnvelope());
        m_distanceResolver = distanceResolver;
        m_sorter = sorter;

        m_cursorSupport = new CursorSupport(this);

        // The root node wraps a nearest search on the base table, so child tables are offered
        // closest bounds first.
        final ISeamlessNode rootNode = buildSeamlessRootNode(queryGeometry);
        SearchNearest.Builder<ISeamlessNode> builder = SearchNearest.newBuilder(rootNode, new SeamlessNodeProcessor()).
                withMaximumCandidates(maxCandidates);
        if (maxDistance != null) {
            // Proxy distances are compared in meters throughout, so the limit is converted to
            // meters before it is passed on.
            final double maxDistanceM = maxDistance.getValue(LinearUnit.METER);
            builder.withMaximumProxyDistance(maxDistanceM);
        }
        m_seamlessSearch = builder.build();

        // Reads one feature ahead so hasNext can answer from m_nextFeature alone; reading it also
        // sets m_attributes as a side effect of the first ChildTableNode built for a feature.
        fetchNextFeature();
        // When no child table yields a feature, the schema is still taken from the first child
        // table listed in the base table, so callers get attribute definitions even for an empty
        // result.
        if (m_attributes == null) {
            setAttributesBasedOnArbitrarySearch();
        }
    }

    private void setAttributesBasedOnArbitrarySearch() {
        final TABFile fileTAB = NativeFileReaderFactory.getTABFile(new File(m_tableDefinition.getDirectory(), m_tableDefinition.getTableName() + ".tab"));
        try (IDataSourceTable seamlessAsSimpleTable = NativeTableHandler.openSimpleTable(new NativeDataSource(new NativeDataSourceDefinition()), m_tableDefinition, fileTAB)) {
            // Column 2 holds the child table name and column 0 the bounds; the order matters
            // because the first value read back, getString(0), must be the table name.
            String[] searchColumns = {seamlessAsSimpleTable.getMetadata().getAttributeDefinitions().get(2).getName(), seamlessAsSimpleTable.getMetadata().getAttributeDefinitions().get(0).getName()};
            final FilterSearch filterSearch = new FilterSearch(searchColumns, null, null);
            final ICursor cursor = seamlessAsSimpleTable.search(filterSearch);
            try {
                if (cursor.hasNext()) {
                    final IFeature childTableFeature = cursor.next();
                    final String childTableName = childTableFeature.getString(0);
                    // The cursor returned by searchChildTable is registered, so it is released by
                    // dispose rather than here.
                    m_attributes = searchChildTable(childTableName).getAttributeDefinitions();
                }
            } finally {
                cursor.dispose();
            }
        }
    }

    private void fetchNextFeature() {
        ISeamlessNode nextNode = m_seamlessSearch.next();
        if (nextNode != null) {
            // Only ChildTableNode instances are handed back as candidates, since
            // SeamlessNodeProcessor queues nothing else.
            ChildTableNode childTableNode = (ChildTableNode)nextNode;
            m_nextFeature = SeamlessUtil.buildFeatureWithSeamlessKey(childTableNode.getFeature(), childTableNode.getTableName());
        } else {
            m_nextFeature = null;
        }
    }

    private ISeamlessNode buildSeamlessRootNode(IFeatureGeometry queryGeometry) {
        final TABFile fileTAB = NativeFileReaderFactory.getTABFile(new File(m_tableDefinition.getDirectory(), m_tableDefinition.getTableName() + ".tab"));
        final IDataSourceTable seamlessAsSimpleTable = NativeTableHandler.openSimpleTable(new NativeDataSource(new NativeDataSourceDefinition()), m_tableDefinition, fileTAB);
        m_baseTable = seamlessAsSimpleTable;
        String[] searchColumns = {seamlessAsSimpleTable.getMetadata().getAttributeDefinitions().get(2).getName(), seamlessAsSimpleTable.getMetadata().getAttributeDefinitions().get(0).getName()};
        // Integer.MAX_VALUE keeps every child table in the base table search; the overall
        // candidate limit is applied later by SearchNearest.
        final NearestFilter filter = NearestFilter.newBuilder("Obj", queryGeometry).maxCandidates(Integer.MAX_VALUE).build();
        final FilterSearch seamlessAsSimpleSearch = new FilterSearch(searchColumns, filter, null);
        ICursor cursor = seamlessAsSimpleTable.search(seamlessAsSimpleSearch, null);
        // This cursor and its table stay open for the lifetime of the node and are released only in
        // dispose.
        m_registeredCursors.add(cursor);
        return new BaseTableNode(cursor);
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_attributes;
    }

    @Override
    public boolean isScrollable() {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public boolean hasPrevious() {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public IFeature previous() {
        m_cursorSupport.assertNotDisposed();
		throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRewindable() {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public void rewind() {
        m_cursorSupport.assertNotDisposed();
        throw new UnsupportedOperationException();
    }

    @Override
    public IFeature next() {
        m_cursorSupport.assertNotDisposed();
        // Once the cursor is exhausted, next returns null instead of throwing.
        final IFeature feature = m_nextFeature;
        fetchNextFeature();
        return feature;
    }

    @Override
    public void dispose() {
        // Closes the base table cursor and every child table cursor opened during the search, then
        // the base table.
        for (ICursor cursor : m_registeredCursors) {
            CursorUtilities.disposeQuietly(cursor);
        }
        m_baseTable.close();
        m_cursorSupport.setDisposed(true);
    }

    @Override
    public boolean isDisposed() {
        return m_cursorSupport.isDisposed();
    }

    @Override
    public boolean isTransient() {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public boolean hasNext() {
        m_cursorSupport.assertNotDisposed();
        return m_nextFeature != null;
    }

    /** Represents a node in the seamless Search */
    private interface ISeamlessNode extends INearestNode {}

    /**
     * Wraps the cursor on the base table and hands out one child table node
     * at a time, fetching the next one lazily.
     */
    private class BaseTableNode implements ISeamlessNode {

        private final ICursor m_baseTableCursor;
        private ISeamlessNode m_nextChildTableNode; // next child table, null when exhausted

        /** Constructs a new BaseTableNode on a search against the base table. */
        public BaseTableNode(final ICursor baseTableCursor) {
            m_baseTableCursor = baseTableCursor;
            fetchNextChildTableNode();
        }

        /**
         * The proxy distance to bounds of the pending child table; with none pending (a base table
         * that lists no child) the node holds nothing, so its bound is infinite.
         */
        @Override
        public double getProxyDistanceToBounds() {
            // Return the proxy distance to bounds for the pending ChildTableNode.
            return m_nextChildTableNode == null ? Double.POSITIVE_INFINITY : m_nextChildTableNode.getProxyDistanceToBounds();
        }

        /** Returns the pending child table node and fetches the following one. */
        private ISeamlessNode getNextChildTableNode() {
            ISeamlessNode nextChildTableNode = m_nextChildTableNode;
            fetchNextChildTableNode();
            return nextChildTableNode;
        }

        private void fetchNextChildTableNode() {
            if (m_baseTableCursor.hasNext()) {
                IFeature baseTableFeature = m_baseTableCursor.next();
                String tableName = baseTableFeature.getString(0);
                IFeatureGeometry bounds = baseTableFeature.getFeatureGeometry(1);
                m_nextChildTableNode = new ChildTableNode(tableName, bounds);
            } else {
                m_nextChildTableNode = null;
            }
        }

        private boolean hasNext() {
            return m_nextChildTableNode != null;
        }

    }

    /**
     * Instances of this node represent either a child table, located by its bounds,
     * or a single feature read from a child table cursor.
     */
    private class ChildTableNode implements ISeamlessNode {

        private String m_tableName;
        private double m_childTableProxyDistance; // distance to the child table bounds
        private ICursor m_cursor; // the cursor on the table
        private IFeature m_childFeature; // the feature if it exists
        /**
         * NEGATIVE_INFINITY marks the value as not yet computed, because no real distance can take
         * that value.
         */
        private double m_distanceToGeometry = Double.NEGATIVE_INFINITY; // lazily computed
        private double m_childFeatureProxyDistance; // distance to the feature
        
        /**
         * Constructs a node representing a child table based on its bounds.
         */
        ChildTableNode(final String tableName, final IFeatureGeometry childTableBounds) {
            m_tableName = tableName;
            // Uses an MBR distance, so a child table's bounds can never seem farther away than any
            // feature inside that table.
            m_childTableProxyDistance = m_mbrDistanceOp.calculateAdjustedValueInMeters(childTableBounds.getEnvelope());
        }
        
        /**
         * Constructs a node representing the next feature (row) of a child table cursor.
         */
        ChildTableNode(final ICursor cursor, final String tableName) {
            m_childFeature = cursor.next();
            m_cursor = cursor; // kept so the remaining features can be read later
            m_tableName = tableName;
            m_childFeatureProxyDistance = m_distanceResolver.getDistance(m_childFeature).getValue(LinearUnit.METER);
            // Every feature node overwrites the cursor's attributes; all child tables are expected
            // to share one schema.
            m_attributes = cursor.getAttributeDefinitions();
        }

        @Override
        public double getProxyDistanceToBounds() {
            if (m_childFeature == null) {
                return m_childTableProxyDistance;
            } 
            return m_childFeatureProxyDistance;
        }
        
        /**
         * Lazily computes the distance of the feature, in meters.
         */
        double getProxyDistanceToGeometry() {
            if(m_distanceToGeometry == Double.NEGATIVE_INFINITY) {
                m_distanceToGeometry = m_distanceResolver.getDistance(m_childFeature).getValue(LinearUnit.METER);
            }
            return m_distanceToGeometry;
        }
        
        public IFeature getFeature() {
            return m_childFeature;
        }

        public ICursor getCursor() {
            return m_cursor;
        }

        public String getTableName() {
            return m_tableName;
        }
    }

    private class SeamlessNodeProcessor implements ICandidateProcessor<ISeamlessNode> {

        /**
         * Features are ordered by the caller's comparator, not by proxy distance, so m_sorter has
         * to agree with the distance resolver for results to come out in distance order.
         */
        private final PriorityQueue<ChildTableNode> m_candidateQueue = new PriorityQueue<>(11, new NodeSorter(m_sorter));

        public double getBestProxyDistance() {
            // Throws if the queue is empty, so callers check isEmpty first.
            return m_candidateQueue.peek().getProxyDistanceToGeometry();
        }

        /**
         * Expands a node, which may yield up to 2 new nodes:
         * <ul>
         *  <li> for a ChildTableNode, at most the node for the next feature of its table</li> 
         *  <li> for a BaseTableNode, the next child table node and, while more remain, the base table node itself</li>
         * </ul>
         *  
         * @param node the node to expand; may represent either: 
         * <ul>
         * 	<li>a candidate feature</li> 
         * 	<li>or a child table</li>
         * </ul>
         * @return a list of replacements for the passed node
         */
        @Override
        public List<ISeamlessNode> processNode(final ISeamlessNode node) {
            if (node instanceof ChildTableNode) {
                final ChildTableNode childTableNode = (ChildTableNode)node;

                IFeature feature  = childTableNode.getFeature();
                // A node for a whole table carries no feature and only opens that table's search.
                if (feature != null) {
                    m_candidateQueue.add(childTableNode);
                }

                // Active child table node comes with a cursor
                ICursor childTableCursor = childTableNode.getCursor();
                if (childTableCursor == null) {
                    // A node for a whole child table opens a new search on that table
                    childTableCursor = searchChildTable(childTableNode.getTableName());
                } 

                if (childTableCursor.hasNext()) {
                    // Returns at most one successor per step: the next row. This keeps child table
                    // cursors lazy, so rows are read only while they are still competitive.
                    return Collections.singletonList(new ChildTableNode(childTableCursor, childTableNode.getTableName()));
                }
                return Collections.emptyList();
            } 

            // Otherwise the node is the base table node: hand out its next child table
            // and keep the base table node while more child tables remain.
            final BaseTableNode baseTableNode = (BaseTableNode)node;
            final List<ISeamlessNode> children = new ArrayList<>(2);
            children.add(baseTableNode.getNextChildTableNode());
            if (baseTableNode.hasNext()) {
                // Putting the base node back lets the next child table be weighed against features
                // already found.
                children.add(baseTableNode);
            }
            return children;
        }

        @Override
        public ChildTableNode removeBestCandidate() {
            return m_candidateQueue.remove();
        }
        
        public boolean isEmpty() {
            return m_candidateQueue.isEmpty();
        }
    }

    /**
     * Opens the named child table and runs the search against it.
     * @param childTableName the name of the child table
     * @return the registered cursor on the search result
     */
    private ICursor searchChildTable(final String childTableName) {
        final File file = SeamlessUtil.getFile(m_tableDefinition.getDirectory(), childTableName);
        final IDataSourceTable childTable = NativeDataProvider.getInstance().openTable(file, m_tableDefinition.isVolatile());
        // Each child table runs the caller's full search; the cursor is registered so dispose
        // closes it.
        final ICursor childTableCursor = childTable.search(m_search);
        m_registeredCursors.add(childTableCursor);
        return childTableCursor;
    }

    private static class NodeSorter implements Comparator<ChildTableNode> {
        
        private final Comparator<IFeature> m_sorter;
        
        NodeSorter(Comparator<IFeature> sorter) {
            m_sorter = sorter;
        }

        @Override
        public int compare(final ChildTableNode o1, final ChildTableNode o2) {
            // Both nodes always hold features here, because only nodes with a non-null feature are
            // queued.
            return m_sorter.compare(o1.getFeature(), o2.getFeature());
        }
    }

}
