package com.zalberio.midev.dp.tab.dte;

import com.zalberio.midev.dp.tab.map.IntRect;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileBlock;
import com.zalberio.midev.dp.tab.map.MapFileHeader;
import com.zalberio.midev.dp.tab.map.geom.MapGeometryReader;
import com.zalberio.midev.dp.tab.pgd.PGEdgeData;
import com.zalberio.midev.dp.tab.pgd.PreparedGeometryFile;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.util.MbrDistanceOp;

/**
 * <p>A helper that simplifies implementation of the main DistanceToEdge
 * algorithms.</p>
 */
public final class DTEHelper
{

    //------------------------------------------------------
    // Class members
    //------------------------------------------------------

    private final MapFile m_mapFile;

    /**
     * Supplies the edge data, read by geometry id, used for containment and nearest point tests.
     */
    private final PreparedGeometryFile m_preparedGeometryFile;

    /**
     * Kept in its own coordinate system; only the copy used for the point rectangle is converted
     * to the file system.
     */
    private final IPoint m_searchGeometry;

    /**
     * Used to transform MBRs (integer units) into a MapInfo {@link Envelope}.
     */
    private final AffineTransform m_integerToDoubleTransform;

    /**
     * One block buffer shared by every node of a search, so each read replaces the previous block
     * contents.
     */
    private final MapFileBlock m_block;

    private final SpatialInfo m_spatialInfo;

    private final MbrDistanceOp m_mbrDistanceOp;

    private final IntRect m_pointAsRect;

    /**
     * Shared reader used for every geometry block walked by the nodes of this helper.
     */
    private MapGeometryReader m_geometryReader;

    private boolean m_minDistByContains = false;

    //------------------------------------------------------
    // Constructor
    //------------------------------------------------------

    /**
     * Construct helper.
     */
    public DTEHelper(
        MapFile mapFile,
        MapGeometryReader mapGeometryReader,
        PreparedGeometryFile preparedGeometryFile,
        IPoint searchGeometry)
    {
        m_mapFile = mapFile;
        m_preparedGeometryFile = preparedGeometryFile;
        m_searchGeometry = searchGeometry;
        // The header transform maps doubles to file integers, so its inverse is needed to turn
        // node bounds back into coordinates.
        m_integerToDoubleTransform =
            m_mapFile.getMapHeader().getAffineTransform().createInverse();
        m_block = new MapFileBlock(mapFile);
        m_spatialInfo = SpatialInfo.create(m_mapFile.getMapHeader().getCoordSys());
        // Built once from the search geometry envelope and reused for every node bounds distance.
        m_mbrDistanceOp = new MbrDistanceOp(searchGeometry.getEnvelope());
        m_geometryReader = mapGeometryReader;

        // IntRect the search point so that we can envelope test.
        DirectPosition pointDP = ((IPoint)GeometryUtilities.convertIfNecessary(
                searchGeometry,
                m_spatialInfo.getCoordSys())).getDirectPosition();
        // Converts in place into integer file units, the same units as node bounds.
        m_mapFile.getMapHeader().getAffineTransform().transform(pointDP, pointDP);
        // Casting truncates toward zero, so a coordinate such as 12.9 becomes 12 and -12.9 becomes
        // -12; the result is a zero-area rectangle.
        m_pointAsRect = new IntRect(
                (int)pointDP.getX(),
                (int)pointDP.getY(),
                (int)pointDP.getX(),
                (int)pointDP.getY());
    }

    /**
     * <p>Make minimum distance calculations use only the per-node
     * search point in bounds test.</p>
     */
    public void setMinDistCalculationToContainsOnly()
    {
        // One-way switch: once set, later bounds distances are only zero or infinity.
        m_minDistByContains = true;
    }

    public MapFileHeader getMapHeader()
    {
        return m_mapFile.getMapHeader();
    }

    public MapFileBlock getBlock()
    {
        return m_block;
    }

    /**
     * @param bounds  Bounds in {@link IntRect} units.
     * @return The proxy distance metric (numeric value is the same as
     * bounds distance). This is used to calculate the distance between the
     * search geometry and a per-node MBR when searching for the per-node most
     * containing or nearest element.
     */
    double calculateMinDistSquared(IntRect bounds)
    {
        // In contains-only mode a node whose bounds miss the search point gets infinity, which
        // sorts it behind every reachable node.
        if (m_minDistByContains)
        {
            return calculateSearchPointInBounds(bounds) ?
                0 : Double.POSITIVE_INFINITY;
        }
        else
        {
            double distance = m_mbrDistanceOp.calculateAdjustedValueInMeters(
                    transformMBR(bounds));

            // Squared so it compares on the same scale as the squared geometry distances held by
            // nodes.
            return distance * distance;
        }
    }

    PGEdgeData getPGEdgeData(long id)
    {
        return m_preparedGeometryFile.read(id);
    }

    IPoint getSearchGeometry()
    {
        return m_searchGeometry;
    }

    /**
     * Builds an envelope from the two corners after mapping both from integer units back to
     * coordinates.
     */
    private Envelope transformMBR(IntRect mbr)
    {
        DirectPosition ll = new DirectPosition(mbr.xmin, mbr.ymin);
        DirectPosition uu = new DirectPosition(mbr.xmax, mbr.ymax);
        m_integerToDoubleTransform.transform(ll, ll);
        m_integerToDoubleTransform.transform(uu, uu);

        return new Envelope(ll, uu, m_spatialInfo);
    }

    MapGeometryReader getGeometryReader()
    {
        return m_geometryReader;
    }

    /**
     * Perform range check of search against node bounds.
     * @param bounds The bounds of the node in question.
     * @return Whether the collection represented by the node is able to contain
     * the search point.
     */
    boolean calculateSearchPointInBounds(IntRect bounds)
    {
        // Works because the search point is held as a degenerate rectangle, so intersection means
        // the point lies in or on the bounds.
        return bounds.intersects(m_pointAsRect);
    }

}
