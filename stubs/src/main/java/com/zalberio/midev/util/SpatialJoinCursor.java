// Stand-in for the absent framework: a spatial join of two R-tree indexed tables under a geometry predicate.
package com.zalberio.midev.util;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.util.LegacyGeometryUtilities;
import com.zalberio.midev.index.rtree.IRTreeHelper;
import com.zalberio.midev.index.rtree.IRTreeNode;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.relateng.RelateNG;
import org.locationtech.jts.operation.relateng.RelatePredicate;
import org.locationtech.jts.operation.relateng.TopologyPredicate;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Joins the entries of two R-trees: for every entry of the left tree (in tree order) it returns one
 * feature for each entry of the right tree (in tree order) for which "left OPERATOR right" holds.
 * The joined feature has the left table's attributes and then the right table's, each named
 * {@code alias.name}.
 *
 * <p>Candidates are found through the right tree with the left entry's envelope, except for
 * DISJOINT, which has to look at every pair. The predicates are evaluated with JTS on the
 * geometries, the right one converted to the left table's coordinate system. ENVELOPES_INTERSECT
 * compares the two envelopes only, INTERSECTS_ENVELOPE tests the left geometry against the right
 * envelope.</p>
 */
public class SpatialJoinCursor extends ForwardOnlyCursor {

    private final IFeatureDecorator<Object> m_leftDecorator;
    private final IRTreeHelper m_rightHelper;
    private final IFeatureDecorator<Object> m_rightDecorator;
    private final GeometryOperator m_operator;
    private final int m_leftSize;
    private final AttributeDefinitionCollection m_leftAttributes;
    private final AttributeDefinitionCollection m_rightAttributes;
    private final AttributeDefinitionCollection m_attributes;
    private final IFeatureMetadata m_metadata;
    private final Map<String, Integer> m_indexByName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final CoordSys m_leftCoordSys;
    /** Right to left transform for node bounds, or null when both trees share a coordinate system. */
    private final CoordTransform m_rightToLeft;
    private final JtsGeometryConverter m_converter = new JtsGeometryConverter();

    private final EntryWalker m_leftWalker;
    private final Deque<IFeature> m_pending = new ArrayDeque<>();

    /**
     * @param leftHelper the left table's R-tree
     * @param leftDecorator gives the geometry and feature of a left entry
     * @param leftMetadata the left attributes to return
     * @param leftAlias the left table's alias, prefixed to its attribute names
     * @param rightHelper the right table's R-tree
     * @param rightDecorator gives the geometry and feature of a right entry
     * @param rightMetadata the right attributes to return
     * @param rightAlias the right table's alias, prefixed to its attribute names
     * @param operator the predicate that must hold between the left and the right geometry
     */
    @SuppressWarnings("unchecked")
    public SpatialJoinCursor(IRTreeHelper leftHelper, IFeatureDecorator<?> leftDecorator, IFeatureMetadata leftMetadata, String leftAlias,
                             IRTreeHelper rightHelper, IFeatureDecorator<?> rightDecorator, IFeatureMetadata rightMetadata, String rightAlias,
                             GeometryOperator operator) {
        m_leftDecorator = (IFeatureDecorator<Object>) leftDecorator;
        m_rightHelper = rightHelper;
        m_rightDecorator = (IFeatureDecorator<Object>) rightDecorator;
        m_operator = operator;

        m_leftAttributes = leftMetadata.getAttributeDefinitions();
        m_rightAttributes = rightMetadata.getAttributeDefinitions();
        m_leftSize = m_leftAttributes.size();
        List<IAttributeDefinition> joined = new ArrayList<>(m_leftSize + m_rightAttributes.size());
        for (IAttributeDefinition definition : m_leftAttributes) {
            joined.add(new QualifiedAttributeDefinition(leftAlias, definition));
        }
        for (IAttributeDefinition definition : m_rightAttributes) {
            joined.add(new QualifiedAttributeDefinition(rightAlias, definition));
        }
        for (int i = joined.size() - 1; i >= 0; i--) {
            m_indexByName.put(joined.get(i).getName(), i);
        }
        m_attributes = new AttributeDefinitionCollection(joined);
        m_metadata = new FeatureMetadata(new AttributeDefinitionCollection(joined));

        IRTreeNode leftRoot = leftHelper.getRootNode();
        m_leftCoordSys = leftRoot.getBounds().getSpatialInfo().getCoordSys();
        CoordSys rightCoordSys = rightHelper.getRootNode().getBounds().getSpatialInfo().getCoordSys();
        boolean sameCoordSys = m_leftCoordSys == rightCoordSys || m_leftCoordSys == null || rightCoordSys == null
            || m_leftCoordSys.equivalent(rightCoordSys);
        m_rightToLeft = sameCoordSys ? null : rightCoordSys.createCoordTransform(m_leftCoordSys);
        m_leftWalker = new EntryWalker(leftRoot);
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        assertNotDisposed();
        return m_attributes;
    }

    @Override
    protected void discardPending() {
        m_pending.clear();
    }

    @Override
    protected IFeature fetchNext() {
        while (m_pending.isEmpty()) {
            Object leftEntry = m_leftWalker.nextEntry();
            if (leftEntry == null) {
                return null;
            }
            joinEntry(leftEntry);
        }
        return m_pending.poll();
    }

    /** Queues the joined features of one left entry with all right entries that match it. */
    private void joinEntry(Object leftEntry) {
        IFeatureGeometry leftGeometry = m_leftDecorator.getFeatureGeometry(leftEntry);
        if (leftGeometry == null) {
            return;
        }
        DoubleRect leftRect = toRect(leftGeometry.getEnvelope());
        List<Object> candidates = new ArrayList<>();
        collectRight(m_rightHelper.getRootNode(), m_operator == GeometryOperator.DISJOINT ? null : leftRect, candidates);
        if (candidates.isEmpty()) {
            return;
        }

        Geometry leftJts = null;
        RelateNG leftRelate = null;
        IFeature leftFeature = null;
        for (Object rightEntry : candidates) {
            IFeatureGeometry rightGeometry = m_rightDecorator.getFeatureGeometry(rightEntry);
            if (rightGeometry == null) {
                continue;
            }
            rightGeometry = GeometryUtilities.convertIfNecessary(rightGeometry, m_leftCoordSys);
            DoubleRect rightRect = toRect(rightGeometry.getEnvelope());
            boolean envelopesIntersect = leftRect.intersects(rightRect);
            boolean matches;
            if (m_operator == GeometryOperator.ENVELOPES_INTERSECT) {
                matches = envelopesIntersect;
            }
            else if (!envelopesIntersect) {
                // Only DISJOINT can hold between geometries whose envelopes are apart.
                matches = m_operator == GeometryOperator.DISJOINT;
            }
            else {
                if (leftJts == null) {
                    leftJts = m_converter.toJts(leftGeometry);
                    leftRelate = RelateNG.prepare(leftJts);
                }
                Geometry rightJts = m_operator == GeometryOperator.INTERSECTS_ENVELOPE
                    ? m_converter.getFactory().toGeometry(new org.locationtech.jts.geom.Envelope(
                        rightRect.getMinX(), rightRect.getMaxX(), rightRect.getMinY(), rightRect.getMaxY()))
                    : m_converter.toJts(rightGeometry);
                matches = leftRelate.evaluate(rightJts, predicate(m_operator));
            }
            if (matches) {
                if (leftFeature == null) {
                    leftFeature = m_leftDecorator.getFeature(leftEntry);
                }
                m_pending.add(new JoinedFeature(leftFeature, m_rightDecorator.getFeature(rightEntry)));
            }
        }
    }

    /**
     * Collects, in tree order, the right entries whose node bounds meet the search rectangle (all of
     * them when the rectangle is null). The entries' own envelopes are tested by the caller.
     */
    private void collectRight(IRTreeNode node, DoubleRect search, List<Object> out) {
        if (search != null && !search.intersects(toLeftRect(node.getBounds()))) {
            return;
        }
        int size = node.size();
        if (node.isLeaf()) {
            for (int i = 0; i < size; i++) {
                out.add(node.getChild(i));
            }
        }
        else {
            for (int i = 0; i < size; i++) {
                collectRight((IRTreeNode) node.getChild(i), search, out);
            }
        }
    }

    private DoubleRect toLeftRect(Envelope rightEnvelope) {
        DoubleRect rect = toRect(rightEnvelope);
        return m_rightToLeft == null ? rect : m_rightToLeft.transform(rect);
    }

    private static DoubleRect toRect(Envelope envelope) {
        return new DoubleRect(envelope.getLLX(), envelope.getLLY(), envelope.getURX(), envelope.getURY());
    }

    private static TopologyPredicate predicate(GeometryOperator operator) {
        switch (operator) {
            case CONTAINS:
                return RelatePredicate.contains();
            case CROSSES:
                return RelatePredicate.crosses();
            case DISJOINT:
                return RelatePredicate.disjoint();
            case EQUALS:
                return RelatePredicate.equalsTopo();
            case INTERSECTS:
            case INTERSECTS_ENVELOPE:
                return RelatePredicate.intersects();
            case OVERLAPS:
                return RelatePredicate.overlaps();
            case TOUCHES:
                return RelatePredicate.touches();
            case WITHIN:
                return RelatePredicate.within();
            default:
                throw new IllegalArgumentException("Unsupported geometry operator: " + operator);
        }
    }

    /** Walks the leaf entries of a tree depth first, in tree order. */
    private static final class EntryWalker {
        private final Deque<IRTreeNode> m_nodes = new ArrayDeque<>();
        private IRTreeNode m_leaf;
        private int m_index;

        EntryWalker(IRTreeNode root) {
            m_nodes.push(root);
        }

        /** @return the next entry, or null when the tree is exhausted */
        Object nextEntry() {
            while (m_leaf == null || m_index >= m_leaf.size()) {
                m_leaf = null;
                IRTreeNode node = m_nodes.poll();
                if (node == null) {
                    return null;
                }
                if (node.isLeaf()) {
                    m_leaf = node;
                    m_index = 0;
                }
                else {
                    for (int i = node.size() - 1; i >= 0; i--) {
                        m_nodes.push((IRTreeNode) node.getChild(i));
                    }
                }
            }
            return m_leaf.getChild(m_index++);
        }
    }

    /** An attribute definition renamed to {@code alias.name}. */
    private static final class QualifiedAttributeDefinition implements IAttributeDefinition {
        private final String m_name;
        private final IAttributeDefinition m_definition;

        QualifiedAttributeDefinition(String alias, IAttributeDefinition definition) {
            m_name = alias == null ? definition.getName() : alias + "." + definition.getName();
            m_definition = definition;
        }

        @Override
        public String getName() {
            return m_name;
        }

        @Override
        public AttributeType getDataType() {
            return m_definition.getDataType();
        }

        @Override
        public int getWidth() {
            return m_definition.getWidth();
        }

        @Override
        public int getDecimals() {
            return m_definition.getDecimals();
        }

        @Override
        public boolean isReadOnly() {
            return m_definition.isReadOnly();
        }

        @Override
        public boolean isUnique() {
            return m_definition.isUnique();
        }

        @Override
        public String toString() {
            return m_name;
        }
    }

    /**
     * One joined row: indexes below the left attribute count go to the left feature, the others to the
     * right one; names are the qualified names of the join.
     */
    private final class JoinedFeature implements IFeature {
        private final IFeature m_left;
        private final IFeature m_right;

        JoinedFeature(IFeature left, IFeature right) {
            m_left = left;
            m_right = right;
        }

        private IFeature side(int index) {
            if (index < 0 || index >= m_attributes.size()) {
                throw new IndexOutOfBoundsException("Attribute index " + index);
            }
            return index < m_leftSize ? m_left : m_right;
        }

        private int local(int index) {
            return index < m_leftSize ? index : index - m_leftSize;
        }

        private int indexOf(String name) {
            Integer index = m_indexByName.get(name);
            if (index == null) {
                throw new AttributeNotFoundException(name);
            }
            return index;
        }

        /** The name of the attribute in the feature it comes from. */
        private String localName(int index) {
            return index < m_leftSize ? m_leftAttributes.get(index).getName() : m_rightAttributes.get(index - m_leftSize).getName();
        }

        @Override
        public IFeatureMetadata getMetadata() {
            return m_metadata;
        }

        /** A joined row has no key of its own. */
        @Override
        public IKey getKey() {
            return null;
        }

        @Override
        public IFeature getCopy() {
            return new JoinedFeature(m_left.getCopy(), m_right.getCopy());
        }

        @Override
        public IAttributeValue getValue(int index) {
            return side(index).getValue(local(index));
        }

        @Override
        public boolean isNull(String name) {
            int index = indexOf(name);
            return side(index).isNull(localName(index));
        }

        @Override
        public void setNull(int index) {
            side(index).setNull(local(index));
        }

        @Override
        public void setNull(String name) {
            setNull(indexOf(name));
        }

        @Override
        public boolean getBoolean(String name) {
            int index = indexOf(name);
            return side(index).getBoolean(localName(index));
        }

        @Override
        public double getDouble(String name) {
            int index = indexOf(name);
            return side(index).getDouble(localName(index));
        }

        @Override
        public String getString(int index) {
            return side(index).getString(local(index));
        }

        @Override
        public IFeatureGeometry getFeatureGeometry(String name) {
            return getFeatureGeometry(indexOf(name));
        }

        @Override
        public IFeatureGeometry getFeatureGeometry(int index) {
            return side(index).getFeatureGeometry(local(index));
        }

        @Override
        public void setBoolean(int index, boolean value) {
            side(index).setBoolean(local(index), value);
        }

        @Override
        public void setShort(int index, short value) {
            side(index).setShort(local(index), value);
        }

        @Override
        public void setInt(int index, int value) {
            side(index).setInt(local(index), value);
        }

        @Override
        public void setLong(int index, long value) {
            side(index).setLong(local(index), value);
        }

        @Override
        public void setDouble(int index, double value) {
            side(index).setDouble(local(index), value);
        }

        @Override
        public void setString(int index, String value) {
            side(index).setString(local(index), value);
        }

        @Override
        public void setDate(int index, MIDate value) {
            side(index).setDate(local(index), value);
        }

        @Override
        public void setTime(int index, MITime value) {
            side(index).setTime(local(index), value);
        }

        @Override
        public void setDateTime(int index, MIDateTime value) {
            side(index).setDateTime(local(index), value);
        }

        @Override
        public void setFeatureGeometry(int index, IFeatureGeometry value) {
            side(index).setFeatureGeometry(local(index), value);
        }

        @Override
        public void setStyle(int index, IStyle value) {
            side(index).setStyle(local(index), value);
        }
    }

    /**
     * Converts the framework geometries to JTS geometries (x/y only). Legacy shapes are first turned
     * into ordinary curves and polygons. Also used by {@link NearestFeatureCursor}.
     */
    static final class JtsGeometryConverter {
        private final GeometryFactory m_factory = new GeometryFactory();

        GeometryFactory getFactory() {
            return m_factory;
        }

        Geometry toJts(IGeometry geometry) {
            IGeometry plain = LegacyGeometryUtilities.toNonLegacyGeometry(geometry);
            switch (plain.getType()) {
                case POINT:
                    return point((IPoint) plain);
                case MULTI_POINT: {
                    List<Point> points = new ArrayList<>();
                    for (IPoint point : (IMultiPoint) plain) {
                        points.add(point(point));
                    }
                    return m_factory.createMultiPoint(points.toArray(new Point[0]));
                }
                case LINE_STRING:
                    return line(coordinates(List.of((ICurveSegment) plain)));
                case CURVE:
                    return line(coordinates((ICurve) plain));
                case MULTI_CURVE: {
                    List<Geometry> lines = new ArrayList<>();
                    for (ICurve curve : (IMultiCurve) plain) {
                        lines.add(line(coordinates(curve)));
                    }
                    return collect(lines);
                }
                case RING: {
                    // A lone ring bounds an area, like a polygon without holes.
                    List<Coordinate> shell = coordinates((IRing) plain);
                    LinearRing ring = ring(shell);
                    return ring == null ? line(shell) : m_factory.createPolygon(ring);
                }
                case POLYGON:
                    return polygon((IPolygon) plain);
                case MULTI_POLYGON: {
                    List<Geometry> polygons = new ArrayList<>();
                    for (IPolygon polygon : (IMultiPolygon) plain) {
                        polygons.add(polygon(polygon));
                    }
                    return collect(polygons);
                }
                case MULTI_FEATURE_GEOMETRY: {
                    List<Geometry> parts = new ArrayList<>();
                    for (IFeatureGeometry part : (IMultiFeatureGeometry) plain) {
                        parts.add(toJts(part));
                    }
                    return m_factory.createGeometryCollection(parts.toArray(new Geometry[0]));
                }
                default:
                    throw new IllegalArgumentException("Unsupported geometry type: " + plain.getType());
            }
        }

        private Point point(IPoint point) {
            return m_factory.createPoint(new Coordinate(point.getX(), point.getY()));
        }

        /** A polygon; a degenerate shell gives its outline instead. */
        private Geometry polygon(IPolygon polygon) {
            List<Coordinate> shellCoordinates = coordinates(polygon.getExteriorRing());
            LinearRing shell = ring(shellCoordinates);
            if (shell == null) {
                return line(shellCoordinates);
            }
            List<LinearRing> holes = new ArrayList<>();
            Iterator<IRing> interiorRings = polygon.getInteriorRingIterator();
            while (interiorRings.hasNext()) {
                LinearRing hole = ring(coordinates(interiorRings.next()));
                if (hole != null) {
                    holes.add(hole);
                }
            }
            return m_factory.createPolygon(shell, holes.toArray(new LinearRing[0]));
        }

        /** Builds the homogeneous multi geometry of the parts (a collection when they are mixed). */
        private Geometry collect(List<Geometry> parts) {
            boolean allLines = true;
            boolean allPolygons = true;
            for (Geometry part : parts) {
                allLines &= part instanceof LineString;
                allPolygons &= part instanceof Polygon;
            }
            if (allLines) {
                return m_factory.createMultiLineString(parts.toArray(new LineString[0]));
            }
            if (allPolygons) {
                return m_factory.createMultiPolygon(parts.toArray(new Polygon[0]));
            }
            return m_factory.createGeometryCollection(parts.toArray(new Geometry[0]));
        }

        /** A line string, or a point when there is a single distinct position. */
        private Geometry line(List<Coordinate> coordinates) {
            if (coordinates.size() == 1) {
                return m_factory.createPoint(coordinates.get(0));
            }
            return m_factory.createLineString(coordinates.toArray(new Coordinate[0]));
        }

        /** A closed ring, or null when the positions do not enclose anything. */
        private LinearRing ring(List<Coordinate> coordinates) {
            List<Coordinate> closed = new ArrayList<>(coordinates);
            if (!closed.isEmpty() && !closed.get(0).equals2D(closed.get(closed.size() - 1))) {
                closed.add(new Coordinate(closed.get(0)));
            }
            if (closed.size() < 4) {
                return null;
            }
            return m_factory.createLinearRing(closed.toArray(new Coordinate[0]));
        }

        /** The control points of the segments, in order, without repeating a shared end point. */
        private static List<Coordinate> coordinates(Iterable<ICurveSegment> segments) {
            List<Coordinate> coordinates = new ArrayList<>();
            DirectPosition position = new DirectPosition();
            for (ICurveSegment segment : segments) {
                IDirectPositionIterator iterator = segment.getControlPointIterator();
                while (iterator.hasNext()) {
                    iterator.nextDirectPosition(position);
                    Coordinate coordinate = new Coordinate(position.getX(), position.getY());
                    if (coordinates.isEmpty() || !coordinates.get(coordinates.size() - 1).equals2D(coordinate)) {
                        coordinates.add(coordinate);
                    }
                }
            }
            return coordinates;
        }
    }
}
