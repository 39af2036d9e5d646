// Stand-in for the absent framework: a cursor over the features of an R-tree nearest to a NearestFilter's geometry.
package com.zalberio.midev.util;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.RemoveAttributeDefinitionFilter;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.OverrideFeature;
import com.zalberio.midev.feature.util.AppendableFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.MappedFeature;
import com.zalberio.midev.feature.util.MappedFeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.XYDirectPositionArray;
import com.zalberio.midev.index.rtree.IRTreeHelper;
import com.zalberio.midev.index.rtree.IRTreeNode;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.filter.SelectListUtilities;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.LinearUnit;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.distance.DistanceOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeSet;

/**
 * Returns the features of an R-tree nearest to the search geometry of the search's
 * {@link NearestFilter}, nearest first.
 *
 * <p>The tree is searched best first: nodes and entries are queued by a metre lower bound of the
 * distance between their envelope and the search geometry's, and an entry at the head of the queue
 * gets its exact distance (JTS {@link DistanceOp} on the geometries, in the table's coordinate
 * system) and is queued again with it; an entry that comes to the head with its exact distance is
 * the next result. Distances are metres on the sphere when the table is in long/lat, planar metres
 * otherwise.</p>
 *
 * <p>The filter's number of candidates limits the results (zero or less: no limit). Its maximum
 * distance keeps the features at most that far (no distance type), whose envelopes are at most that
 * far (ENVELOPES_INTERSECT), or farther than that (ENTIRELY_BEYOND). The features have the given
 * metadata's attributes that the search's select list names, under its aliases (the metadata may
 * hold more, such as the geometry the table adds to measure distances), followed by the distance
 * column (in the filter's returned unit) and the nearest point column when the filter names them
 * and the selected attributes lack them.</p>
 *
 * @param <T> the type of the R-tree's leaf entries
 */
public class NearestFeatureCursor<T> extends ForwardOnlyCursor {

    private static final int NODE = 0;
    private static final int ENTRY_BOUND = 1;
    private static final int ENTRY_EXACT = 2;

    private final IFeatureDecorator<T> m_decorator;
    private final NearestFilter m_filter;
    private final SpatialJoinCursor.JtsGeometryConverter m_converter = new SpatialJoinCursor.JtsGeometryConverter();

    private final SpatialInfo m_tableSpatialInfo;
    private final CoordSys m_tableCoordSys;
    private final boolean m_isLongLat;
    private final double m_metresPerUnit;
    private final MbrDistanceOp m_mbrDistanceOp;
    private final DoubleRect m_searchRect;
    private final Geometry m_searchGeometry;

    private final DistanceFilterType m_distanceType;
    private final double m_maxDistance;
    private final int m_maxCandidates;
    private final LinearUnit m_returnedUnit;

    private final AttributeDefinitionCollection m_attributes;
    private final String m_distanceColumn;
    private final String m_pointColumn;
    private final boolean m_overrideDistance;
    private final boolean m_overridePoint;
    private final List<IAttributeDefinition> m_extraDefinitions = new ArrayList<>(2);
    /** Maps the metadata's attributes to the select list's, or null when they are the same. */
    private final MappedFeatureMetadata m_selectMetadata;

    private final PriorityQueue<Queued> m_queue = new PriorityQueue<>();
    private long m_sequence = 0;
    private int m_returned = 0;

    /**
     * @param rtree the table's R-tree
     * @param decorator gives the geometry and the feature of a leaf entry
     * @param metadata the attributes of the features; those the search selects are returned
     * @param search a search whose filter is a {@link NearestFilter}
     * @param unused not used (callers pass null)
     */
    public NearestFeatureCursor(IRTreeHelper rtree, IFeatureDecorator<T> decorator, IFeatureMetadata metadata, FilterSearch search, Object unused) {
        m_decorator = decorator;
        m_filter = (NearestFilter) search.getFilter();

        IRTreeNode root = rtree.getRootNode();
        m_tableSpatialInfo = root.getBounds().getSpatialInfo();
        m_tableCoordSys = m_tableSpatialInfo.getCoordSys();
        m_isLongLat = m_tableCoordSys.isLongLat();
        m_metresPerUnit = m_isLongLat ? Double.NaN : metresPerUnit(m_tableSpatialInfo);

        IFeatureGeometry searchGeometry = GeometryUtilities.convertIfNecessary(m_filter.getSearchGeometry(), m_tableCoordSys);
        Envelope searchEnvelope = searchGeometry.getEnvelope();
        m_mbrDistanceOp = m_isLongLat ? new MbrDistanceOp(searchEnvelope) : null;
        m_searchRect = toRect(searchEnvelope);
        m_searchGeometry = m_converter.toJts(searchGeometry);

        m_distanceType = m_filter.getDistanceFilterType();
        m_maxDistance = m_filter.getDistance() == null ? Double.POSITIVE_INFINITY : m_filter.getDistance().getValue(LinearUnit.METER);
        m_maxCandidates = m_filter.getNumberOfCandidates() > 0 ? m_filter.getNumberOfCandidates() : Integer.MAX_VALUE;
        m_returnedUnit = m_filter.getReturnedDistanceUnit() == null ? LinearUnit.METER : m_filter.getReturnedDistanceUnit();

        m_selectMetadata = selectMetadata(metadata, search.getSelectList());
        AttributeDefinitionCollection base = m_selectMetadata == null ? metadata.getAttributeDefinitions() : m_selectMetadata.getAttributeDefinitions();
        List<IAttributeDefinition> definitions = new ArrayList<>(base.toList());
        m_distanceColumn = m_filter.getDistanceColumnName();
        m_overrideDistance = m_distanceColumn != null && base.get(m_distanceColumn) != null;
        if (m_distanceColumn != null && !m_overrideDistance) {
            m_extraDefinitions.add(AttributeDefinitionFactory.createDoubleAttributeDefinition(m_distanceColumn));
        }
        m_pointColumn = m_filter.getTablePointColumnName();
        m_overridePoint = m_pointColumn != null && base.get(m_pointColumn) != null;
        if (m_pointColumn != null && !m_overridePoint) {
            m_extraDefinitions.add(AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(
                m_pointColumn, m_filter.getSearchGeometry().getSpatialInfo()));
        }
        definitions.addAll(m_extraDefinitions);
        m_attributes = new AttributeDefinitionCollection(definitions);

        double rootBound = lowerBound(root.getBounds());
        if (isWithinReach(rootBound)) {
            m_queue.add(new Queued(NODE, rootBound, root, null, null, m_sequence++));
        }
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        assertNotDisposed();
        return m_attributes;
    }

    @Override
    protected void discardPending() {
        m_queue.clear();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected IFeature fetchNext() {
        while (m_returned < m_maxCandidates) {
            Queued head = m_queue.poll();
            if (head == null) {
                return null;
            }
            if (m_distanceType == null && head.m_distance > m_maxDistance) {
                // Everything still queued is at least this far.
                m_queue.clear();
                return null;
            }
            switch (head.m_kind) {
                case NODE:
                    expand((IRTreeNode) head.m_item);
                    break;
                case ENTRY_BOUND: {
                    Geometry geometry = m_converter.toJts(head.m_geometry);
                    if (geometry.isEmpty()) {
                        break;
                    }
                    DistanceOp distanceOp = new DistanceOp(geometry, m_searchGeometry);
                    Coordinate[] nearest = distanceOp.nearestPoints();
                    double distance = metres(distanceOp.distance(), nearest[0], nearest[1]);
                    if (m_distanceType == DistanceFilterType.ENTIRELY_BEYOND && m_filter.getDistance() != null && distance <= m_maxDistance) {
                        break;
                    }
                    m_queue.add(new Queued(ENTRY_EXACT, distance, head.m_item, null, nearest[0], m_sequence++));
                    break;
                }
                default:
                    m_returned++;
                    return createFeature((T) head.m_item, head.m_distance, head.m_nearestPoint);
            }
        }
        m_queue.clear();
        return null;
    }

    @SuppressWarnings("unchecked")
    private void expand(IRTreeNode node) {
        int size = node.size();
        if (node.isLeaf()) {
            for (int i = 0; i < size; i++) {
                T entry = (T) node.getChild(i);
                IFeatureGeometry geometry = GeometryUtilities.convertIfNecessary(m_decorator.getFeatureGeometry(entry), m_tableCoordSys);
                if (geometry == null) {
                    continue;
                }
                double bound = lowerBound(geometry.getEnvelope());
                if (isWithinReach(bound)) {
                    m_queue.add(new Queued(ENTRY_BOUND, bound, entry, geometry, null, m_sequence++));
                }
            }
        }
        else {
            for (int i = 0; i < size; i++) {
                IRTreeNode child = (IRTreeNode) node.getChild(i);
                double bound = lowerBound(child.getBounds());
                if (isWithinReach(bound)) {
                    m_queue.add(new Queued(NODE, bound, child, null, null, m_sequence++));
                }
            }
        }
    }

    /** Whether something at least this far from the search geometry can still be returned. */
    private boolean isWithinReach(double bound) {
        return m_distanceType == DistanceFilterType.ENTIRELY_BEYOND || bound <= m_maxDistance;
    }

    private IFeature createFeature(T entry, double distance, Coordinate nearestPoint) {
        IFeature feature = m_decorator.getFeature(entry);
        if (m_selectMetadata != null) {
            feature = new MappedFeature(m_selectMetadata, feature);
        }
        List<IAttributeValue> extraValues = new ArrayList<>(2);
        Map<String, IAttributeValue> overrides = new HashMap<>();
        if (m_distanceColumn != null) {
            IAttributeValue value = new AllType(LinearUnit.convert(distance, LinearUnit.METER, m_returnedUnit));
            if (m_overrideDistance) {
                overrides.put(m_distanceColumn, value);
            }
            else {
                extraValues.add(value);
            }
        }
        if (m_pointColumn != null) {
            // The point on the feature, in the search geometry's coordinate system.
            IFeatureGeometry point = new Point(m_tableSpatialInfo, new DirectPosition(nearestPoint.x, nearestPoint.y));
            IAttributeValue value = new AllType(GeometryUtilities.convertIfNecessary(point, m_filter.getSearchGeometry().getCoordSys()));
            if (m_overridePoint) {
                overrides.put(m_pointColumn, value);
            }
            else {
                extraValues.add(value);
            }
        }
        if (!overrides.isEmpty()) {
            feature = new OverrideFeature(feature, overrides);
        }
        if (!m_extraDefinitions.isEmpty()) {
            feature = new AppendableFeature(feature, m_extraDefinitions, extraValues);
        }
        return feature;
    }

    /**
     * The select list's columns of the metadata under their aliases, leaving out the metadata's
     * columns the list does not name; null when that changes nothing.
     */
    private static MappedFeatureMetadata selectMetadata(IFeatureMetadata metadata, SelectList selectList) {
        AttributeDefinitionCollection definitions = metadata.getAttributeDefinitions();
        SelectList expanded = SelectListUtilities.expandWildcardAttributes(selectList, definitions);
        Set<String> selected = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (QueryAttribute attribute : expanded) {
            selected.add(attribute.getAttributeName());
        }
        Set<String> unselected = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (IAttributeDefinition definition : definitions) {
            if (!selected.contains(definition.getName())) {
                unselected.add(definition.getName());
            }
        }
        if (unselected.isEmpty() && !expanded.containsAlias()) {
            return null;
        }
        AttributeDefinitionCollection kept = new RemoveAttributeDefinitionFilter(unselected, definitions).getAttributeDefinitionCollection();
        return new MappedFeatureMetadata(AttributeDefinitionFilterUtilities.createRenameAttributeDefinitionFilter(expanded, kept), metadata);
    }

    /** Metre lower bound of the distance from the search geometry to anything inside the envelope. */
    private double lowerBound(Envelope envelope) {
        if (m_isLongLat) {
            return m_mbrDistanceOp.calculateAdjustedValueInMeters(envelope);
        }
        DoubleRect rect = toRect(envelope);
        double dx = Math.max(0.0, Math.max(rect.getMinX() - m_searchRect.getMaxX(), m_searchRect.getMinX() - rect.getMaxX()));
        double dy = Math.max(0.0, Math.max(rect.getMinY() - m_searchRect.getMaxY(), m_searchRect.getMinY() - rect.getMaxY()));
        return Math.hypot(dx, dy) * m_metresPerUnit;
    }

    /** The distance between two points of the table's coordinate system, in metres. */
    private double metres(double planarDistance, Coordinate from, Coordinate to) {
        if (planarDistance == 0.0) {
            return 0.0;
        }
        if (m_isLongLat) {
            return MeasurementUtilities.sphericalLength(new DirectPosition(from.x, from.y), new DirectPosition(to.x, to.y), m_tableCoordSys)
                .getValue(LinearUnit.METER);
        }
        return planarDistance * m_metresPerUnit;
    }

    /** Metres in one unit of a planar coordinate system, from the length of a unit line. */
    private static double metresPerUnit(SpatialInfo spatialInfo) {
        XYDirectPositionArray points = new XYDirectPositionArray(new double[] {0.0, 1.0}, new double[] {0.0, 0.0}, 2);
        MultiCurve unitLine = new MultiCurve(spatialInfo, new LineString(spatialInfo, points));
        return MeasurementUtilities.length(unitLine, ComputationType.CARTESIAN).getValue(LinearUnit.METER);
    }

    private static DoubleRect toRect(Envelope envelope) {
        return new DoubleRect(envelope.getLLX(), envelope.getLLY(), envelope.getURX(), envelope.getURY());
    }

    /** A queued node or entry, ordered by distance (a lower bound, or exact) and then queueing order. */
    private static final class Queued implements Comparable<Queued> {
        private final int m_kind;
        private final double m_distance;
        private final Object m_item;
        private final IFeatureGeometry m_geometry;
        private final Coordinate m_nearestPoint;
        private final long m_order;

        Queued(int kind, double distance, Object item, IFeatureGeometry geometry, Coordinate nearestPoint, long order) {
            m_kind = kind;
            m_distance = distance;
            m_item = item;
            m_geometry = geometry;
            m_nearestPoint = nearestPoint;
            m_order = order;
        }

        @Override
        public int compareTo(Queued other) {
            int compare = Double.compare(m_distance, other.m_distance);
            return compare != 0 ? compare : Long.compare(m_order, other.m_order);
        }
    }
}
