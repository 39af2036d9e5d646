package com.zalberio.midev.dp.tab.dte;

import com.zalberio.midev.dp.tab.map.IntRect;
import com.zalberio.midev.dp.tab.map.MapFileBlock;
import com.zalberio.midev.dp.tab.map.MapIndexRecord;
import com.zalberio.midev.dp.tab.map.geom.MapGeometryReader;
import com.zalberio.midev.dp.tab.pgd.PGEdgeData;
import com.zalberio.midev.dp.tab.pgd.edge.GeometryContainsPoint;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.nearest.INearestNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A node in the quad tree hierarchy.
 * A node exists for each index or geometry block of a TAB file.
 */
public final class DTENode implements INearestNode
{
    /** Marks a distance that has not been calculated yet. */
    private static final double INVALID_DISTANCE = -Double.MAX_VALUE;

    /**
     * Shared with all nodes of the same search, including its block buffer and geometry reader.
     */
    private final DTEHelper m_helper;

    /** Constructs a node from a block in a tab file.
     * @param blockOffset The offset to read the block from.
     * @param bounds The bounds of the block in the tab file.
     */
    private DTENode(DTEHelper helper, long blockOffset, IntRect bounds)
    {
        m_helper = helper;
        m_blockOffset = blockOffset;
        m_bounds = bounds;
        // Computed eagerly once, since the containment test later relies on it to skip the edge
        // test for distant geometries.
        m_isPointInBounds = m_helper.calculateSearchPointInBounds(bounds);
        m_isGeometry = false;
    }

    /**
     * Geometry-level node; here the offset is the geometry record position, not a block position.
     */
    private DTENode(
            DTEHelper helper,
            long geometryOffset,
            IntRect bounds,
            long geomID)
    {
        m_helper = helper;
        m_blockOffset = geometryOffset;
        m_bounds = bounds;
        m_isPointInBounds = m_helper.calculateSearchPointInBounds(bounds);
        m_id = geomID;
        m_isGeometry = true;
    }

    public DTENode(DTEHelper helper)
    {
        // Root node covering the whole file, starting from the first block named in the header.
        this(helper, helper.getMapHeader().getFirstBlockOffset(), helper.getMapHeader().getEntireBounds());
    }

    /**
     * @see INearestNode#getProxyDistanceToBounds()
     */
    public double getProxyDistanceToBounds()
    {
        // Computed lazily and cached; INVALID_DISTANCE is negative, so no real squared distance
        // can equal it.
        if (m_minDistToBoundsSquared == INVALID_DISTANCE)
        {
            m_minDistToBoundsSquared = m_helper.calculateMinDistSquared(
                    m_bounds);
        }

        return m_minDistToBoundsSquared;
    }

    private boolean isSearchPointInBounds()
    {
        return m_isPointInBounds;
    }

    /** Returns whether this node respresents a geometry or not */
    boolean isCandidateLevel()
    {
        return m_isGeometry;
    }

    public List<DTENode> getChildren()
    {
        // Children are read only on first request, and the result is reused afterwards.
        if(m_children == null){
            calculateFromHeader();
        }
        return m_children;
    }

    /**
     * For given tab/map file handles, read and create children "nodes" for this level of the quad tree
     * Based on the block type of this node that was read from the tab file, this function will either instantiate
     * new nodes off of existing index blocks, or instantiate nodes off of existing geometry blocks which represent candidates
     * for calculating the return value in the getID() function.
     */
    private void calculateFromHeader()
    {
        try
        {
            // The block is shared, so reading here overwrites any block another node read before.
            MapFileBlock block = m_helper.getBlock();

            // go to where this node is represented within the map file
            block.readBlock(m_blockOffset);

            // now, from the current map file block, create this node's children
            switch(block.getType())
            {
                case INDEX:
                {
                    // this is an index block, so create children off of the index
                    m_children = new ArrayList<DTENode>(block.getNumRecords());
                    // Records are read until the block position reaches this byte count; each
                    // record advances the position.
                    int numBytes = MapIndexRecord.calcNumBytes(block);
                    while(block.getPos() < numBytes)
                    {
                        // each index record will contain a block offset and an mbr
                        MapIndexRecord indexRecord = new MapIndexRecord(block);
                        long blockOffset = indexRecord.getBlockOffset();
                        IntRect bounds = indexRecord.getBounds();
                        // a child node constructed with a block offset and bounds
                        // as parameters will be considered to be an index level node
                        m_children.add(new DTENode(m_helper, blockOffset, bounds));
                    }
                    break;
                }
                // Geometry-level children never call getChildren, so their shared-block reads
                // cannot clash with this loop.
                case GEOMETRY:
                {
                    // this is a geometry block, creating children off of the existing geometry blocks
                    int numBytes = block.getNumBytes();
                    m_children = new ArrayList<DTENode>();
                    MapGeometryReader reader = m_helper.getGeometryReader();
                    while(block.getPos() < numBytes)
                    {
                        // read geometry block offset
                        long geometryOffset = block.getCurrentFilePos();

                        // The reader must advance the block position even for deleted records, or
                        // the loop would not end.
                        MapGeometryReader.MapGeometry mapGeom = reader.read(
                                block, IntRect.NON_INTERSECTING_RECT);
                        // if map geometry is deleted, don't create a node
                        boolean isDeleted = mapGeom.isDeleted();
                        // Deleted records are skipped, so a block of only deleted records yields
                        // an empty child list.
                        if(isDeleted)
                        {
                            continue;
                        }
                        // get the record index from the geometry
                        long id = mapGeom.getRecordIndex();
                        // get the bounds from the map geometry
                        IntRect bounds = mapGeom.getBounds();
                        // a child node consturted with a geometry, an offset and a set of bounds
                        // will be considered to be a geometry level node
                        m_children.add(new DTENode(m_helper, geometryOffset,bounds,id));
                    }
                    break;
                }
                default:
                {
                    // Any block type other than index or geometry cannot form part of the tree.
                    throw new IllegalStateException(
                        "Unexpected block type: " + block.getType());
                }
            }
        }
        catch(IOException e)
        {
            // Wrapped unchecked because the INearestNode methods cannot throw IOException.
            throw new IllegalStateException(e);
        }
    }

    /** Returns whether the current search point is within the geometry
     * represented by this node. */
    public boolean isWithin()
    {
        // The first call computes the containment, distance and nearest point together.
        if(m_isWithin == null)
        {
            calculateDistanceAndWithinAndFindNearestPoint();
        }
        return m_isWithin;
    }

    /**
     * @return The proxy distance metric, which is the calculated value
     * that is used in evaluating and comparing against other nodes. It is the
     * squared value of the distance calculated in meters.
     */
    double getProxyDistanceSquared()
    {
        // A containing geometry always ranks as distance zero, whatever its edge distance.
        if (isWithin())
        {
            return 0.0;
        }
        else if (m_proxyDistanceSquared == INVALID_DISTANCE)
        {
            calculateDistanceAndWithinAndFindNearestPoint();
        }

        return m_proxyDistanceSquared;
    }

    /**
     * @see INearestNode#getActualDistance()
     */
    public double getActualDistance()
    {
        if (m_actualDistance == INVALID_DISTANCE)
        {
            calculateDistanceAndWithinAndFindNearestPoint();
        }

        return m_actualDistance;
    }

    /**
     * @return The ID of the geometry this node represents.
     */
    public long getID()
    {
        // Meaningful only for geometry-level nodes; index nodes return the default.
        return m_id;
    }

    public long getGeometryOffset()
    {
        return m_blockOffset;
    }

    public DirectPosition getNearestPoint()
    {
        return m_nearestPoint;
    }

    /** Bounds of this node in MapInfo IntRects. */
    private final IntRect m_bounds;

    /**
     * True if the search point is contained, or overlaps with, the bounds.
     */
    private final boolean m_isPointInBounds;

    /** If this node represents a geometry, or a collection of geometries.
     * If true, then there are no children. */
    private final boolean m_isGeometry;

    /** The file offset of this node's block inside of the tab file */
    private final long m_blockOffset;

    /** The squared minimum distance to the bounding rect of this node's block,
     * or INVALID_DISTANCE until calculated */
    private double m_minDistToBoundsSquared = INVALID_DISTANCE;

    // the following variables are used to store info about this node.
    // they are set by the various get*() methods as they get called for the first time.
    /** The children of this node, read from its block on first request. */
    private List<DTENode> m_children = null;

    /** Whether the search point is within the geometry of this node */
    private Boolean m_isWithin = null;

    /** The ID of the geometry that this node represents */
    private long m_id = Integer.MIN_VALUE;

    /** The actual distance to the potentially nearest geometry */
    private double m_actualDistance = INVALID_DISTANCE;

    /**
     * Used for a sorting proxy while blindly selecting nodes that are likely to
     * contain the most likely candidate for the nearest result.
     */
    private double m_proxyDistanceSquared = INVALID_DISTANCE;

    /** The nearest point on the boundary of the geometry. */
    private DirectPosition m_nearestPoint = null;

    /**
     * Computes every cached result in one pass so later getters read only fields.
     */
    private void calculateDistanceAndWithinAndFindNearestPoint()
    {
        IPoint searchGeometry = m_helper.getSearchGeometry();

        // Requires this node to be geometry-level, since the edge data is read by geometry id.
        PGEdgeData edgeData = m_helper.getPGEdgeData(getID());

        // The bounds test short-circuits the more costly edge containment test.
        m_isWithin = isSearchPointInBounds()
            && GeometryContainsPoint.contains(
                    edgeData,
                    searchGeometry.getX(),
                    searchGeometry.getY());

        // The nearest boundary point is found even when the point lies inside, so
        // getActualDistance then gives the distance to the edge.
        m_nearestPoint = edgeData.findNearestPoint(searchGeometry);
        // Distance is measured spherically in the search point's coordinate system and converted
        // to meters.
        m_actualDistance = MeasurementUtilities.sphericalLength(
                searchGeometry.getDirectPosition(),
                m_nearestPoint,
                searchGeometry.getCoordSys()).getValue(LinearUnit.METER);

        // Contained geometries get proxy zero, matching getProxyDistanceSquared.
        m_proxyDistanceSquared = m_isWithin ? 0 : m_actualDistance * m_actualDistance;
    }
}
