package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.dp.tab.pgd.edge.EdgeType;
import com.zalberio.midev.dp.tab.pgd.edge.IEdgeVisitor;
import com.zalberio.midev.dp.tab.pgd.edge.ISphericalEdgeVisitor;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.util.VisitorResult;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.util.DoubleRect;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Class which reads edge information from a PGD file.
 */
final class PGEdgeDataReader 
{
    /**
     * The reader does not own this channel; it is never closed here.
     */
    private final IFileChannel m_pgdChannel;
    private final AffineTransform m_integerToDoubleTransform;
    private final ByteBuffer m_recordBuffer;
    private ByteBuffer m_geometryFirstReadBuffer;
    private final long m_firstKeyRecordOffset;
    private long m_geometryOffset;
    
    private ByteBuffer m_leafNodeBuffer;
    /**
     * Integer.MAX_VALUE marks the leaf buffer as empty, so the first positionLeafBuffer call
     * always refills it.
     */
    private int m_leafNodeBufferBaseOffset = Integer.MAX_VALUE;
    private int m_largestLeafNodeSize = Integer.MIN_VALUE;

    /**
     * Constructor; reads and checks the PGD file header.
     * 
     * @param mapFileDoubleToIntegerTransform The transform for converting
     *            double to integer coordinates.
     * @param pgdChannel The file channel from which PGD data is read. This
     *            resource is not closed by this reader; it must be closed
     *            externally.
     */
    PGEdgeDataReader(final AffineTransform mapFileDoubleToIntegerTransform, final IFileChannel pgdChannel)
    {
        m_pgdChannel = pgdChannel;
        // Stored coordinates are integers; the inverse of the map transform turns them back into
        // doubles.
        m_integerToDoubleTransform = mapFileDoubleToIntegerTransform.createInverse();

        final ByteBuffer buffer = ByteBuffer.allocate(PGEdgeDataWriter.HEADER_SIZE);
        // The header is 12 bytes: an int version followed by the long offset of the first key
        // record.
        readBuffer(buffer, 0);
        final int version = buffer.getInt();
        if (!isSupportedVersion(version))
        {
            throw new IllegalStateException("PGD version not supported: " +
                version + ".");
        }
        // The writer first writes -1 here and patches it once all geometry is written, so a file
        // left unfinished keeps -1.
        m_firstKeyRecordOffset = buffer.getLong();
        m_recordBuffer = ByteBuffer.allocate(PGEdgeDataWriter.KEY_RECORD_SIZE);
    }

    /**
     * Read the root node from the PGD file.
     * 
     * @param recordIdentifier The record identifier for which to read geometry
     *            data.
     * 
     * @return The root node.
     */
    PGDNode readRootNode(final long recordIdentifier, final IPGDNodeFactory nodeFactory)
    {
        // Each record has its own geometry block, so the leaf buffer from an earlier record must
        // be treated as stale.
        this.m_leafNodeBufferBaseOffset = Integer.MAX_VALUE;
        // Key records are fixed at 12 bytes and indexed by record identifier, so record 5 sits at
        // firstKeyRecordOffset + 60. Keys skipped by the writer have zeroed records.
        readBuffer(m_recordBuffer, m_firstKeyRecordOffset +
            recordIdentifier * PGEdgeDataWriter.KEY_RECORD_SIZE);
        this.m_geometryOffset= m_recordBuffer.getLong();
        final int initialReadSize = m_recordBuffer.getInt();

        // The first read holds the root header and the whole index; leaf data lies past its limit
        // and is read on demand.
        m_geometryFirstReadBuffer = ByteBuffer.allocate(initialReadSize);
        readBuffer(m_geometryFirstReadBuffer, m_geometryOffset);

        final DoubleRect bounds = readBounds();
        final double[] sphericalBounds = readUncompressedSphericalBounds();

        this.m_largestLeafNodeSize = m_geometryFirstReadBuffer.getInt();
        // Leaf buffer capacity is the largest leaf child count times 10, e.g. 7 edges give 70
        // bytes.
        this.m_leafNodeBuffer = ByteBuffer.allocate(m_largestLeafNodeSize*((4 * 2) + 1 + 1));
        
        // The root header is 16 bytes of bounds, 48 bytes of spherical bounds and a 4-byte largest
        // leaf size, giving 68.
        final int nodePosition = PGEdgeTreeBuilder.HEADER_SIZE; // After header
        // data (bounds, spherical bounds, largest leaf node size); if a node
        // is declared at this offset then the file is truncated, so we're a
        // leaf node.
        final boolean isLeaf = nodePosition >= m_geometryFirstReadBuffer.limit();

        // The root's group offset equals its own position, so a leaf root is read from offset 68.
        return nodeFactory.newPGDNode(this, nodePosition, bounds, sphericalBounds,
            PGEdgeTreeBuilder.HEADER_SIZE, isLeaf);
    }

    /**
     * Visit each edge in the node.
     * 
     * @param node The node whose edges to visit.
     * @param visitor The edge visitor.
     * 
     * @return The result from the visitor.
     */
    VisitorResult visitEdges(final PGDNode node, final IEdgeVisitor visitor)
    {
        // The adapter drops the spherical arguments, so the plain visitor still gets every edge in
        // the same order.
        return visitEdges(node, new SphericalVisitorAdapter(visitor)); 
    }

    /**
     * Visit each edge in the node.
     * 
     * @param node The node whose edges to visit.
     * @param visitor The edge visitor.
     * 
     * @return The result from the visitor.
     */
    VisitorResult visitEdges(final PGDNode node, final ISphericalEdgeVisitor visitor) {
        // Node positions are relative to the record's geometry offset; the group offset is the
        // first sibling's position, so one read can serve all siblings.
        positionLeafBuffer(node.getNodePosition(), node.getGroupOffset());

        // The count is a signed byte; a value above 127 would read as negative and the loop would
        // not run.
        int childCount = m_leafNodeBuffer.get(); // 1

        // These reads must follow the writer's order exactly: count, flags, then only the common
        // values whose flags are set.
        LeafCompressionFlags compressionFlags = new LeafCompressionFlags(
            m_leafNodeBuffer.get()); // 1

        // Common values for all child edges. Read them up front if
        // they are compressed
        
        EdgeType commonEdgeType = compressionFlags.isEdgeTypeCompressed() ?
            EdgeType.fromByte(m_leafNodeBuffer.get()): null; // 1
        int commonSubGeometryId = compressionFlags.isGeometrySubIdCompressed() ?
            m_leafNodeBuffer.getInt() : 0; // 4
        int cartesianCenterX = compressionFlags.areCartesianValuesCompressed() ?
            m_leafNodeBuffer.getInt() : 0; // 4
        int cartesianCenterY = compressionFlags.areCartesianValuesCompressed() ?
            m_leafNodeBuffer.getInt() : 0; // 4
        int sphericalCenterX = compressionFlags.areSphericalValuesCompressed() ?
            m_leafNodeBuffer.getInt() : 0; // 4
        int sphericalCenterY = compressionFlags.areSphericalValuesCompressed() ?
            m_leafNodeBuffer.getInt() : 0; // 4
        int sphericalCenterZ = compressionFlags.areSphericalValuesCompressed() ?
            m_leafNodeBuffer.getInt() : 0; // 4

        // Iterate over each child edge
        for (int i = 0; i < childCount; ++ i)
        {
            EdgeType type = compressionFlags.isEdgeTypeCompressed() ?
                commonEdgeType :
                EdgeType.fromByte(m_leafNodeBuffer.get());
            
            int subGeometryID = compressionFlags.isGeometrySubIdCompressed() ?
                commonSubGeometryId :
                m_leafNodeBuffer.getInt();
            
            // One position object is reused for both endpoints; x1 and y1 are copied out before
            // the second read overwrites it.
            DirectPosition tmpPt = new DirectPosition();
            readCartesianPt(tmpPt, compressionFlags, 
                cartesianCenterX, cartesianCenterY);
            double x1 = tmpPt.getX();
            double y1 = tmpPt.getY();
            
            readCartesianPt(tmpPt, compressionFlags, cartesianCenterX, cartesianCenterY);
            double x2 = tmpPt.getX();
            double y2 = tmpPt.getY();
                
            double transAX;
            double transAY;
            double transAZ;
            double transBX;
            double transBY;
            double transBZ;
            // Compressed values are 16-bit offsets subtracted from the 32-bit center, so a delta
            // of 100 from center 5000 gives 4900 before unshifting.
            if (compressionFlags.areSphericalValuesCompressed()) {
                transAX = PGEdgeDataWriter.unshiftIntToDouble(
                    sphericalCenterX - m_leafNodeBuffer.getShort());
                transAY = PGEdgeDataWriter.unshiftIntToDouble(
                    sphericalCenterY - m_leafNodeBuffer.getShort());
                transAZ = PGEdgeDataWriter.unshiftIntToDouble(
                    sphericalCenterZ - m_leafNodeBuffer.getShort());
                transBX = PGEdgeDataWriter.unshiftIntToDouble(
                    sphericalCenterX - m_leafNodeBuffer.getShort());
                transBY = PGEdgeDataWriter.unshiftIntToDouble(
                    sphericalCenterY - m_leafNodeBuffer.getShort());
                transBZ = PGEdgeDataWriter.unshiftIntToDouble(
                    sphericalCenterZ - m_leafNodeBuffer.getShort());
            } else {
                transAX = PGEdgeDataWriter.unshiftIntToDouble(
                    m_leafNodeBuffer.getInt());
                transAY = PGEdgeDataWriter.unshiftIntToDouble(
                    m_leafNodeBuffer.getInt());
                transAZ = PGEdgeDataWriter.unshiftIntToDouble(
                    m_leafNodeBuffer.getInt());
                transBX = PGEdgeDataWriter.unshiftIntToDouble(
                    m_leafNodeBuffer.getInt());
                transBY = PGEdgeDataWriter.unshiftIntToDouble(
                    m_leafNodeBuffer.getInt());
                transBZ = PGEdgeDataWriter.unshiftIntToDouble(
                    m_leafNodeBuffer.getInt());
            }
            // Cross product of the two spherical end vectors, computed once here so each visitor
            // does not repeat it.
            double crossX = transAY * transBZ - transAZ * transBY;
            double crossY = transAZ * transBX - transAX * transBZ;
            double crossZ = transAX * transBY - transAY * transBX;
            
            // A STOP result ends the walk at once and skips the remaining edges.
            if (visitor.visit(type, subGeometryID, x1, y1, x2, y2,
                transAX, transAY, transAZ, transBX, transBY, transBZ,
                crossX, crossY, crossZ) == VisitorResult.STOP) {
                return VisitorResult.STOP;
            }
        }

        return VisitorResult.CONTINUE;
    }

    /**
     * Read the children of a specified node.
     * 
     * @param node The node whose children to read.
     * 
     * @return List of children.
     */
    List<PGDNode> readChildren(final PGDNode node, final IPGDNodeFactory nodeFactory)
    {
        // Index nodes always lie inside the first read, so no extra file read is needed.
        m_geometryFirstReadBuffer.position(node.getNodePosition());

        // Layout: count byte, flags byte, an optional 12-byte spherical center, then per child 16
        // bytes of bounds, spherical bounds (24 compressed or 48), and a 4-byte node offset.
        final int childCount = m_geometryFirstReadBuffer.get(); // 1

        final List<PGDNode> result = new ArrayList<>(childCount);

        int centerX = 0;
        int centerY = 0;
        int centerZ = 0;
        
        {
            final IndexCompressionFlags compressionFlags =
                new IndexCompressionFlags(m_geometryFirstReadBuffer.get()); // 1
            
            
            if (compressionFlags.areSphericalValuesCompressed()) {
                centerX = m_geometryFirstReadBuffer.getInt(); // 4
                centerY = m_geometryFirstReadBuffer.getInt(); // 4
                centerZ = m_geometryFirstReadBuffer.getInt(); // 4
            }

            // We set this to the value of the first child nodeOffset.
            int groupOffset = Integer.MIN_VALUE;
            
            for (int i = 0; i < childCount; ++ i)
            {
                final DoubleRect bounds = readBounds();

                final double[] sphericalBounds;
                if (compressionFlags.areSphericalValuesCompressed()) {
                    sphericalBounds = readCompressedSphericalBounds(
                        centerX, centerY, centerZ);
                } else {
                    sphericalBounds = readUncompressedSphericalBounds();
                }

                final int nodeOffset = m_geometryFirstReadBuffer.getInt(); // 4
                
                // Only the first child's offset becomes the group offset, and every sibling shares
                // it as its leaf buffer base.
                if (groupOffset == Integer.MIN_VALUE) {
                    groupOffset = nodeOffset;
                }
                
                // Any offset at or past the end of the first read points into leaf data, so that
                // child is a leaf.
                final boolean isLeaf = 
                        nodeOffset >= m_geometryFirstReadBuffer.limit(); 

                result.add(nodeFactory.newPGDNode(this, nodeOffset, bounds,
                    sphericalBounds, groupOffset, isLeaf));
            }
        }
        

        return result;
    }
    
    /**
     * Reads a bounding rectangle at the current buffer position.
     * 
     * @return The bounding rectangle.
     */
    private DoubleRect readBounds() {

        // Four ints in order minX, minY, maxX, maxY, each pair mapped back to double coordinates.
        final DirectPosition minPt =
            new DirectPosition(m_geometryFirstReadBuffer.getInt(), // 4
                m_geometryFirstReadBuffer.getInt()); // 4
        m_integerToDoubleTransform.transform(minPt, minPt);
        final DirectPosition maxPt =
            new DirectPosition(m_geometryFirstReadBuffer.getInt(), // 4
                m_geometryFirstReadBuffer.getInt()); // 4
        m_integerToDoubleTransform.transform(maxPt, maxPt);

        return new DoubleRect(minPt, maxPt);
    }
    
    /**
     * Twelve values form four spherical points, each stored as x, y, z.
     */
    private double[] readUncompressedSphericalBounds() {
        
        // 12 ints, 48 bytes
        final double[] sphericalBounds = new double[12];
        for (int i = 0; i < sphericalBounds.length; ++ i) {
            sphericalBounds[i] = PGEdgeDataWriter.unshiftIntToDouble(
                m_geometryFirstReadBuffer.getInt());
        }
        return sphericalBounds;
    }
    
    private double[] readCompressedSphericalBounds(final int centerX, 
        final int centerY, final int centerZ) {
        final double[] sphericalBounds = new double[12];
        // Each of the four points takes three 16-bit deltas from the center, 24 bytes in total.
        for (int i = 0; i < 4; ++ i) {
            sphericalBounds[i*3]= PGEdgeDataWriter.unshiftIntToDouble(centerX - 
                m_geometryFirstReadBuffer.getShort());
            sphericalBounds[i*3 + 1] = PGEdgeDataWriter.unshiftIntToDouble(centerY -  
                m_geometryFirstReadBuffer.getShort());
            sphericalBounds[i*3 + 2]= PGEdgeDataWriter.unshiftIntToDouble(centerZ -  
                m_geometryFirstReadBuffer.getShort());
        }
        return sphericalBounds;
    }

    /**
     * Clears first, so any leftover position or limit is discarded; after the flip the limit is
     * the number of bytes actually read, which may be short at end of file.
     */
    private void readBuffer(final ByteBuffer buffer, final long offset) {
        try {
            buffer.clear();
            m_pgdChannel.read(buffer, offset);
            buffer.flip();
        } catch (final Exception e) {
            // Checked I/O failures are rethrown unchecked with the cause kept.
            throw new RuntimeException(e);
        }
    }
    
    private void positionLeafBuffer(final int nodePosition,
            final int groupOffset) {
        // If nodePosition came before the last spot we read, or is more that a
        // full leaf node after the start of the buffer, then we need to refill
        // the leaf node buffer.
        if (nodePosition < m_leafNodeBufferBaseOffset || 
                (nodePosition + m_largestLeafNodeSize) > 
                    (m_leafNodeBufferBaseOffset + m_leafNodeBuffer.limit())) {
            
            readBuffer(m_leafNodeBuffer, m_geometryOffset + groupOffset);
            m_leafNodeBufferBaseOffset = groupOffset;
        }
        
        // Moves to the node's place inside the buffered group.
        m_leafNodeBuffer.position(nodePosition - m_leafNodeBufferBaseOffset);
    }
    
    private void readCartesianPt(final DirectPosition dp, 
            LeafCompressionFlags compressionFlags, int cartesianCenterX,
            int cartesianCenterY) {
        int tmpX, tmpY;
        if (compressionFlags.areCartesianValuesCompressed()) {
            // 16-bit deltas from the node center, 2 bytes per axis; uncompressed points take 4
            // bytes per axis.
            tmpX = cartesianCenterX - m_leafNodeBuffer.getShort(); // 2
            tmpY = cartesianCenterY - m_leafNodeBuffer.getShort(); // 2
        } else { // Uncompressed
            tmpX = m_leafNodeBuffer.getInt(); // 4
            tmpY = m_leafNodeBuffer.getInt(); // 4
        }
        
        dp.setXY(tmpX, tmpY);
        m_integerToDoubleTransform.transform(dp, dp);
    }

     /** 
     * Check the version of the prepared geometry file. 
     * 
     * @param version The version in the file header.
     */
    static boolean isSupportedVersion(final int version) { 
        // Only version 1 is readable; any other value makes the constructor throw.
        return version == 1; 
    } 
    
}
