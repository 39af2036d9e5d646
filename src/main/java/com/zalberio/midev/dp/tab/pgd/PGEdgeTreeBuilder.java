/*
 * Packs the edges supplied by an IEdgeVisitable into a bounding-box tree and serializes it to a
 * byte array, all inside the constructor. Edges are grouped bottom-up, level by level: each
 * grouping is sorted by center coordinate along its wider axis and cut into runs of at most
 * NODE_CAPACITY, until one root remains. Because every level is built from the whole previous
 * level, all leaves sit at the same depth. recordNodeByteOffsets then walks the tree breadth-first
 * to give each node its byte offset from calculateNodeSpace, and writeTree emits a 68-byte header
 * followed by the nodes in that same order, checking that each node starts at its recorded offset.
 * Each node stores its values either as full ints or as 16-bit offsets from a per-node center,
 * chosen by lazily computed compression flags.
 */
package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.dp.tab.pgd.edge.EdgeType;
import com.zalberio.midev.dp.tab.pgd.edge.IEdgeVisitable;
import com.zalberio.midev.dp.tab.pgd.edge.ISphericalEdgeVisitor;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.operations.edge.SphericalOps;
import com.zalberio.midev.geometry.util.VisitorResult;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.util.DoubleRect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

import org.apache.commons.lang3.mutable.MutableInt;

/**
 * Builds byte[] for boundaries tree.
 */
public final class PGEdgeTreeBuilder {
    /**
     * Bytes for one uncompressed bounds record as written by writeBounds: 4 ints of integer
     * cartesian min/max (16 bytes) plus 4 corners of 3 ints each (48 bytes).
     */
    private static final int BOUNDS_STORAGE_SIZE = 64;
    /**
     * Size of file header in bytes: 64 bytes of data plus an integer 
     */
    static final int HEADER_SIZE = BOUNDS_STORAGE_SIZE + 4;

    /**
     * Compressed bounds take up only 40 bytes of storage.
     */
    private static final int COMPRESSED_BOUNDS_STORAGE_SIZE = 40;

    /** 
     * Target number of children per node.
     */
    static final int NODE_CAPACITY = 10;
    
    /**
     * Number of dimensions used by tree
     */
    private static final int TREE_DIMENSION = 2;
    
    /**
     * Compares two bounding rectangles by their X center coordinate.
     */
    private static final Comparator<IHasBounds> X_DIMENSION_SORT = new Comparator<IHasBounds>() {
        @Override
        public int compare(IHasBounds o1, IHasBounds o2) {
            // Collections.sort is stable, so children whose centers compare equal keep their
            // previous relative order.
            return Double.compare(o1.getBounds().center().getX(),  o2.getBounds().center().getX());
        }
    };
    
    /**
     * Compares two bounding rectangles by their Y center coordinate.
     */
    private static final Comparator<IHasBounds> Y_DIMENSION_SORT = new Comparator<IHasBounds>() {
        @Override
        public int compare(IHasBounds o1, IHasBounds o2) {
            return Double.compare(o1.getBounds().center().getY(),  o2.getBounds().center().getY());
        }
    };

    /**
     * Maps original double coordinates to the integer grid used for every cartesian value written;
     * it is shared with each Node so leaf centers use the same grid as the edge values.
     */
    private final AffineTransform m_doubleToIntegerTransform;
    
    /**
     * Transforms original coordinates to spherical lat/long.
     */
    private final CoordTransform m_sphericalTransform;
    
    /**
     * Serialized tree, produced once by the constructor.
     */
    private byte[] m_bytes;

    /**
     * Summed byte size of all index (non-leaf) nodes; it stays null until writeHeaderInfo runs
     * during construction.
     */
    private MutableInt m_totalIndexSize;
    
    /**
     * 
     * @param visitable edge visitable
     * @param doubleToIntegerTransform transform from original coordinates to integer storage coordinates
     * @param originalCoordSys coordinate system of the original geometry
     */
    PGEdgeTreeBuilder(
            final IEdgeVisitable visitable,
            final AffineTransform doubleToIntegerTransform,
            final CoordSys originalCoordSys) {
        // Must be assigned before recordNodeByteOffsets, because computing index compression flags
        // maps bound corners through this transform.
        m_sphericalTransform = originalCoordSys.createCoordTransform(
                CoordSysUtilities.normalizeForDistanceCalculation(
                        originalCoordSys, ComputationType.SPHERICAL));
        // Assigned before buildTree, because every Node created there keeps this transform to
        // compute its cartesian center.
        m_doubleToIntegerTransform = doubleToIntegerTransform;
        final List<IHasBounds> edges = new ArrayList<>();
        // Only the edge type, sub-geometry ID, 2D endpoints and 3D endpoint values are kept; the
        // cross components passed to the visitor are not stored.
        visitable.visit(new ISphericalEdgeVisitor() {
            @Override
            public VisitorResult visit(final EdgeType type, final int subGeometryID, final double x1, final double y1, final double x2, final double y2, final double transAX, final double transAY, final double transAZ, final double transBX, final double transBY, final double transBZ, final double crossX, final double crossY, final double crossZ) {
                edges.add(new Edge(type, subGeometryID, x1, y1, x2, y2, transAX, transAY, transAZ, transBX, transBY, transBZ));
                return VisitorResult.CONTINUE;
            }
        });
        // The visitable must yield at least one edge: an empty list leaves an empty grouping, and
        // buildNextLevel fails reading its first child.
        final Node rootNode = buildTree(edges);
        // Offsets start right after the header, so the root is placed at byte 68.
        final MutableInt offset = new MutableInt(HEADER_SIZE);
        // Offsets must be recorded before writing, since each index entry writes its child's
        // offset and getOutputOffset unboxes a null Integer if none was set.
        recordNodeByteOffsets(new ArrayDeque<>(Collections.singletonList(rootNode)), offset);
        m_bytes = writeTree(rootNode);
    }

    /**
     * Returns the builder's own array, so callers share it rather than receiving a copy.
     */
    public byte[] getBytes() {
        return m_bytes;
    }

    /**
     * Calculates the number of bytes that must be read before tree processing
     * can begin.  This is all the bytes of the header and of the index nodes.
     * @return header size plus total size of all index nodes
     */
    int getFirstReadSize() {
        // Because all leaves are at one depth and nodes are written breadth-first, the header and
        // every index node form a contiguous prefix of the bytes, and this is its length.
        return m_totalIndexSize.intValue() + HEADER_SIZE;
    }

    /**
     * Calculates the number of bytes that will be required to store an individual edge.
     * @return bytes per edge
     */
    private static int calculateEdgeByteSize(final LeafCompressionFlags compressionFlags) {
        // Fields hoisted into the leaf header take 0 bytes per edge; otherwise 1 type byte and a
        // 4-byte ID. Uncompressed: 1 + 4 + 4*32/8 + 6*32/8 = 1 + 4 + 16 + 24 = 45 bytes;
        // everything compressed: 0 + 0 + 4*16/8 + 6*16/8 = 8 + 12 = 20 bytes. Multiplication is
        // done before division, so 4*16/8 is 8.
        return
            (compressionFlags.isEdgeTypeCompressed()? 0 : 1) +
            (compressionFlags.isGeometrySubIdCompressed()? 0 : Integer.SIZE / Byte.SIZE) +
            4 * (compressionFlags.areCartesianValuesCompressed() ? Short.SIZE : Integer.SIZE) / Byte.SIZE +
            6 * (compressionFlags.areSphericalValuesCompressed() ? Short.SIZE : Integer.SIZE) / Byte.SIZE;
    }

    /**
     * Builds the tree bottom-up, one level at a time, until a single root node remains.
     */
    private Node buildTree(final List<IHasBounds> children) {
        // A single remaining item is returned as the root even when it is a leaf, such as when
        // there are 10 or fewer edges.
        final List<IHasBounds> nodes = buildNextLevel(children);
        if (nodes.size() == 1) {
            return (Node)nodes.get(0);
        } else {
            return buildTree(nodes);
        }
    }

    private List<IHasBounds> buildNextLevel(final List<IHasBounds> children) {
        // Two slicing passes: the first cuts the list into roughly square-root-many strips, the
        // second cuts each strip into nodes.
        final List<ChildGrouping> childGroupings = slice(Collections.singletonList(new ChildGrouping(children)), TREE_DIMENSION);
        final List<IHasBounds> nodes = new ArrayList<>();
        for (ChildGrouping childGrouping : childGroupings) {
            Node node = new Node(m_doubleToIntegerTransform);
            // Every item in one level is of the same kind (all edges on the first level, all nodes
            // above), so the first child decides whether this node becomes a leaf or an index
            // node.
            boolean isEdgeList = childGrouping.getChildren().get(0) instanceof Edge;
            for (IHasBounds bounded : childGrouping.getChildren()) {
                if (isEdgeList) {
                    node.addEdge((Edge)bounded);
                } else {
                    node.addChildNode((Node)bounded);
                }
            }
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Each pass sorts a grouping along the axis where its bounds are wider and cuts it into runs,
     * then recurses with one fewer dimension. Example with 250 edges: partitionSize 25,
     * numSplitGroupings ceil(sqrt 25) = 5, runs of 50; second pass on 50: partitionSize 5,
     * numSplitGroupings 5, runs of 10, giving 25 leaves. A run holds ceil(M / ceil(M/10)) items,
     * which never exceeds NODE_CAPACITY.
     */
    private List<ChildGrouping> slice(final List<ChildGrouping> groupings, final int dimension) {
        if (dimension == 0) {
            return groupings;
        }

        final List<ChildGrouping> newGroupings = new ArrayList<>();
        for (ChildGrouping originalChildGrouping : groupings) {
            // Number of nodes wanted for this grouping, 10 children each.
            int partitionSize = (int)Math.ceil(originalChildGrouping.size() / (double)NODE_CAPACITY);
            // Cuts per axis: the dimension-th root of the node count, so with two passes 25 nodes
            // become 5 strips of 5.
            int numSplitGroupings = (int)Math.ceil(Math.pow(partitionSize, (1.0 / (double)dimension)));
            Comparator<IHasBounds> bestSort = getBestSort(originalChildGrouping.getBounds());
            List<? extends IHasBounds> originalChildren = originalChildGrouping.getChildren();
            // Sorts the grouping's list in place; for the first level this reorders the edge list
            // the constructor built.
            Collections.sort(originalChildren, bestSort);
            int numChildPerGroup = (int)Math.ceil(originalChildren.size() / (double)numSplitGroupings);
            ChildGrouping newGrouping = new ChildGrouping();
            for (IHasBounds child : originalChildren) {
                // A run is closed only when the next child arrives, so the last run holds the
                // remainder; for 25 items in runs of 13 this gives 13 and 12.
                if (newGrouping.size() == numChildPerGroup) {
                    newGroupings.add(newGrouping);
                    newGrouping = new ChildGrouping();
                } 
                newGrouping.add(child);
            }
            newGroupings.add(newGrouping);
        }

        return slice(newGroupings, dimension - 1);
    }

    /**
     * Ties, including a zero-size box, fall to the Y sort.
     */
    private Comparator<IHasBounds> getBestSort(final DoubleRect bounds) {
        final double extentX = bounds.width();
        final double extentY = bounds.height();
        if (extentX > extentY) {
            return X_DIMENSION_SORT;
        } else {
            return Y_DIMENSION_SORT;
        }
    }

    /**
     * Header first, then nodes; an IOException here is rethrown unchecked.
     */
    private byte[] writeTree(final Node rootNode) {
        try (final ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                final DataOutputStream output = new DataOutputStream(byteOutputStream)) {
            writeHeaderInfo(output, rootNode);
            writeNodes(output, rootNode);
            output.flush();
            return byteOutputStream.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to generate rtree for geometry. ", e);
        }
    }

    /**
     * Must match the bytes writeNodes emits for the node exactly, or the position check in
     * writeNodes fails. Leaf: 1 count byte + leaf header + edges; index: 1 count byte + index
     * header + per-child entries. Example: an index node with 3 children and uncompressed
     * spherical values takes 1 + 1 + 3*(4+64) = 206 bytes.
     */
    private int calculateNodeSpace(final Node node) {
        if (node.isLeaf()) {
            return 
                1 + 
                calculateLeafCompressionValuesSize(node.getLeafCompressionFlags()) +
                node.getData().size() *
                calculateEdgeByteSize(node.getLeafCompressionFlags());
        }
    
        return 
            1 + calculateIndexCompressionValueSize(node.getIndexCompressionFlags()) + node.getChildren().size() *
            calculateIndexChildSize(node.getIndexCompressionFlags());
    }
    
    /**
     * One flags byte, plus three 4-byte spherical center ints when spherical values are
     * compressed.
     */
    private int calculateIndexCompressionValueSize(final IndexCompressionFlags compressionFlags) {
        int size = 1;
        if (compressionFlags.areSphericalValuesCompressed()) {
            size += 12;
        } 
        return size;
    }

    /**
     * Each child entry is the child's bounds (40 compressed or 64 bytes) followed by its 4-byte
     * offset.
     */
    private int calculateIndexChildSize(final IndexCompressionFlags compressionFlags) {
        int size = Integer.SIZE / Byte.SIZE; // file position
        if (compressionFlags.areSphericalValuesCompressed()) {
            size += COMPRESSED_BOUNDS_STORAGE_SIZE;
        } else {
            size += BOUNDS_STORAGE_SIZE;
        }
        return size;
    }
    
    /**
     * Breadth-first, in the same child order recordNodeByteOffsets used, so each node's expected
     * position is the offset recorded for it; the first node is expected right after the header at
     * 68.
     */
    private void writeNodes(final DataOutputStream output, final Node rootNode) throws IOException {
        final Queue<Node> nodes = new ArrayDeque<>(Collections.singletonList(rootNode));
        final Queue<Integer> expectedPositions = new ArrayDeque<>(Collections.singletonList(HEADER_SIZE));
        while (!nodes.isEmpty()) {
            final Node node = nodes.remove();
            final Integer expectedPosition = expectedPositions.remove();
            // Catches any mismatch between calculateNodeSpace and what is actually written.
            if (expectedPosition.intValue() != output.size()) {
                throw new IllegalStateException("Not writing at expected position.");
            } else {
                calculateNodeSpace(node);
                if (node.isLeaf()) {
                    // Child and edge counts are written as one byte; slicing keeps them at most
                    // NODE_CAPACITY.
                    output.writeByte(node.getData().size());
                    writeLeafCompressionValues(output, node);
                    for (Edge edge : node.getData()) {
                        LeafCompressionFlags compressionFlags = node.getLeafCompressionFlags();
                        // A type or ID that every edge in the leaf shares is written once in the
                        // leaf header instead of per edge.
                        if (!compressionFlags.isEdgeTypeCompressed()) {
                            output.writeByte(edge.getType().toByte());
                        }
                        if (!compressionFlags.isGeometrySubIdCompressed()) {
                            output.writeInt(edge.getSubGeometryID());
                        }
                        writeCartesianValues(output, node, edge.getX1(), edge.getY1(), compressionFlags);
                        writeCartesianValues(output, node, edge.getX2(), edge.getY2(), compressionFlags);
                        writeSphericalValues(output, node, edge.getTransAX(), edge.getTransAY(), edge.getTransAZ(), compressionFlags);
                        writeSphericalValues(output, node, edge.getTransBX(), edge.getTransBY(), edge.getTransBZ(), compressionFlags);
                    }
                } else {
                    output.writeByte(node.getChildren().size());
                    writeIndexCompressionValues(output, node);
                    for (Node child : node.getChildren()) {
                        // Child bounds are compressed against this node's spherical center,
                        // computed from this node's own bounds corners.
                        if (node.getIndexCompressionFlags().areSphericalValuesCompressed()) {
                            writeCompressedBounds(output, child.getBounds(), node);
                        } else {
                            writeBounds(output, child.getBounds());
                        }
                        // Each entry ends with the absolute byte offset of the child, letting a
                        // reader jump straight to it.
                        output.writeInt(child.getOutputOffset());
                    }
                    for (Node child : node.getChildren()) {
                        nodes.add(child);
                        expectedPositions.add(child.getOutputOffset());
                    }
                }
            }
        }
    }
    
    /**
     * Coordinates go through the integer transform and are truncated by the int cast. Compressed
     * form stores center minus value as a short; with center 5000 and value 4990 it writes 10, and
     * value is recovered as center minus the stored short.
     */
    private void writeCartesianValues(final DataOutputStream output, 
            final Node node, 
            final double x, 
            final double y, 
            final LeafCompressionFlags compressionFlags) throws IOException {
        final DirectPosition tmpPt = new DirectPosition(x, y);
        m_doubleToIntegerTransform.transform(tmpPt, tmpPt);
        if (compressionFlags.areCartesianValuesCompressed()) {
            // writeShort keeps only the low 16 bits; calculateLeafCompressionFlags tests these
            // exact differences against the short range before setting the flag.
            output.writeShort(node.getCartesianCenterX() - (int) tmpPt.getX());
            output.writeShort(node.getCartesianCenterY() - (int) tmpPt.getY());
        } else {
            output.writeInt((int) tmpPt.getX());
            output.writeInt((int) tmpPt.getY());
        }
    }

    /**
     * Same center-minus-value scheme as the cartesian values, applied to the three 3D components
     * after PGEdgeDataWriter.shiftDoubleToInt.
     */
    private void writeSphericalValues(final DataOutputStream output, 
            final Node node, 
            final double x, 
            final double y, 
            final double z, 
            final LeafCompressionFlags compressionFlags) throws IOException {
        if (compressionFlags.areSphericalValuesCompressed()) {
            output.writeShort(node.getSphericalCenterX() - PGEdgeDataWriter.shiftDoubleToInt(x));
            output.writeShort(node.getSphericalCenterY() - PGEdgeDataWriter.shiftDoubleToInt(y));
            output.writeShort(node.getSphericalCenterZ() - PGEdgeDataWriter.shiftDoubleToInt(z));
        } else {
            output.writeInt(PGEdgeDataWriter.shiftDoubleToInt(x));
            output.writeInt(PGEdgeDataWriter.shiftDoubleToInt(y));
            output.writeInt(PGEdgeDataWriter.shiftDoubleToInt(z));
        }
    }
    
    /**
     * Layout: flags byte, then only the fields whose flag is set, in the order type byte, sub-ID
     * int, cartesian center (2 ints), spherical center (3 ints); a reader needs the flags first to
     * know which follow.
     */
    private void writeLeafCompressionValues(final DataOutputStream output, final Node node) throws IOException {
        final LeafCompressionFlags compressionFlags = node.getLeafCompressionFlags();
        output.write(compressionFlags.toByte());
        if (compressionFlags.isEdgeTypeCompressed()) {
            // Shared values are taken from the first edge, which compression flags confirmed all
            // edges match.
            output.write(node.getData().get(0).getType().toByte());
        }
        if (compressionFlags.isGeometrySubIdCompressed()) {
            output.writeInt(node.getData().get(0).getSubGeometryID());
        }
        if (compressionFlags.areCartesianValuesCompressed()) {
            output.writeInt(node.getCartesianCenterX());
            output.writeInt(node.getCartesianCenterY());
        }
        if (compressionFlags.areSphericalValuesCompressed()) {
            output.writeInt(node.getSphericalCenterX());
            output.writeInt(node.getSphericalCenterY());
            output.writeInt(node.getSphericalCenterZ());
        }
    }

    /**
     * Flags byte followed by the spherical center only when spherical values are compressed; index
     * nodes keep cartesian bounds as full ints.
     */
    private void writeIndexCompressionValues(final DataOutputStream output, final Node node) throws IOException {
        final IndexCompressionFlags compressionFlags = node.getIndexCompressionFlags();
        output.write(compressionFlags.toByte());
        if (compressionFlags.areSphericalValuesCompressed()) {
            output.writeInt(node.getSphericalCenterX());
            output.writeInt(node.getSphericalCenterY());
            output.writeInt(node.getSphericalCenterZ());
        }
    }

    /**
     * Mirrors writeLeafCompressionValues: 1 flags byte, +1 type, +4 sub-ID, +8 cartesian center,
     * +12 spherical center; at most 26 bytes.
     */
    private int calculateLeafCompressionValuesSize(final LeafCompressionFlags compressionFlags) {
        int size = 1;
        if (compressionFlags.isEdgeTypeCompressed()) {
            size++;
        }
        if (compressionFlags.isGeometrySubIdCompressed()) {
            size += 4;
        }        
        if (compressionFlags.areCartesianValuesCompressed()) {
            size += 8;
        }        
        if (compressionFlags.areSphericalValuesCompressed()) {
            size += 12;
        }
        return size;
    }
    
    /**
     * Assigns offsets in breadth-first order, adding each node's calculateNodeSpace to the running
     * offset. With a 206-byte root at 68, the first child gets 274.
     */
    private void recordNodeByteOffsets(final Queue<Node> nodes, final MutableInt offset) {
        if (nodes.isEmpty()) {
            return;
        }
        
        while (!nodes.isEmpty()) {
            final Node node = nodes.remove();
            node.setOutputOffset(offset.getValue());
            offset.setValue(offset.getValue() + calculateNodeSpace(node));
            for (Node childNode : node.getChildren()) {
                nodes.add(childNode);
            }
        }
    }

    /**
     * Header is the root bounds (64 bytes) plus the largest leaf size (4 bytes), matching
     * HEADER_SIZE; it also fills m_totalIndexSize as a side effect.
     */
    private void writeHeaderInfo(final DataOutputStream output, final Node rootNode) throws IOException {
        m_totalIndexSize = new MutableInt();
        calculateTotalIndexNodeSize(rootNode, m_totalIndexSize);
        writeBounds(output, rootNode.getBounds());
        MutableInt largestLeafSize = new MutableInt();
        calculateLargestLeafNodeSize(rootNode, largestLeafSize);
        output.writeInt(largestLeafSize.intValue());
    }
    
    /**
     * Leaves stop the walk, so only index nodes are summed.
     */
    private void calculateTotalIndexNodeSize(final Node node, final MutableInt totalIndexSize) {
        if (!node.isLeaf()) {
            totalIndexSize.setValue(totalIndexSize.intValue() + calculateNodeSpace(node));
            for (Node child : node.getChildren()) {
                calculateTotalIndexNodeSize(child, totalIndexSize);
            }
        }
    }
    
    /**
     * Keeps the maximum calculateNodeSpace over all leaves.
     */
    private void calculateLargestLeafNodeSize(final Node node, final MutableInt largestSize) {
        if (node.isLeaf()) {
            int nodeSize = calculateNodeSpace(node);
            if (nodeSize > largestSize.intValue()) {
                largestSize.setValue(nodeSize);
            }
        } else {
            for (Node child : node.getChildren()) {
                calculateLargestLeafNodeSize(child, largestSize);
            }
        }
    }

    /**
     * Writes 64 bytes: integer cartesian min and max corners, then all four corners in 3D
     * spherical form in the order (minX,minY), (minX,maxY), (maxX,maxY), (maxX,minY).
     */
    private void writeBounds(final DataOutputStream output, final DoubleRect bounds) throws IOException {
        final DirectPosition tmpPt = new DirectPosition();
        // store cartesian bound points
        tmpPt.setXY(bounds.getMinX(), bounds.getMinY());
        m_doubleToIntegerTransform.transform(tmpPt, tmpPt);
        output.writeInt((int)tmpPt.getX());
        output.writeInt((int)tmpPt.getY());

        tmpPt.setXY(bounds.getMaxX(), bounds.getMaxY());
        m_doubleToIntegerTransform.transform(tmpPt, tmpPt);
        output.writeInt((int)tmpPt.getX());
        output.writeInt((int)tmpPt.getY());

        // store spherical bound points
        tmpPt.setXY(bounds.getMinX(), bounds.getMinY());
        writeSphericalCorner(output, tmpPt);
        tmpPt.setXY(bounds.getMinX(), bounds.getMaxY());
        writeSphericalCorner(output, tmpPt);
        tmpPt.setXY(bounds.getMaxX(), bounds.getMaxY());
        writeSphericalCorner(output, tmpPt);
        tmpPt.setXY(bounds.getMaxX(), bounds.getMinY());
        writeSphericalCorner(output, tmpPt);
    }

    /**
     * Same layout as writeBounds, but the twelve spherical ints become shorts relative to the
     * parent's spherical center: 16 + 24 = 40 bytes.
     */
    private void writeCompressedBounds(final DataOutputStream output, 
            final DoubleRect bounds, 
            final Node node) throws IOException {
        final DirectPosition tmpPt = new DirectPosition();
        // store cartesian bound points
        tmpPt.setXY(bounds.getMinX(), bounds.getMinY());
        m_doubleToIntegerTransform.transform(tmpPt, tmpPt);
        output.writeInt((int)tmpPt.getX());
        output.writeInt((int)tmpPt.getY());

        tmpPt.setXY(bounds.getMaxX(), bounds.getMaxY());
        m_doubleToIntegerTransform.transform(tmpPt, tmpPt);
        output.writeInt((int)tmpPt.getX());
        output.writeInt((int)tmpPt.getY());

        // store spherical bound points
        tmpPt.setXY(bounds.getMinX(), bounds.getMinY());
        writeCompressedSphericalCorner(output, tmpPt, node);
        tmpPt.setXY(bounds.getMinX(), bounds.getMaxY());
        writeCompressedSphericalCorner(output, tmpPt, node);
        tmpPt.setXY(bounds.getMaxX(), bounds.getMaxY());
        writeCompressedSphericalCorner(output, tmpPt, node);
        tmpPt.setXY(bounds.getMaxX(), bounds.getMinY());
        writeCompressedSphericalCorner(output, tmpPt, node);
    }

    /**
     * Converts the point in place, first to spherical lat/long and then to 3D, so the caller's
     * position holds the 3D values afterwards.
     */
    private void writeSphericalCorner(final DataOutputStream output, final DirectPosition pt) throws IOException {
        m_sphericalTransform.transform(pt, pt);
        SphericalOps.transformTo3DFromLL(pt);
        output.writeInt(PGEdgeDataWriter.shiftDoubleToInt(pt.getX()));
        output.writeInt(PGEdgeDataWriter.shiftDoubleToInt(pt.getY()));
        output.writeInt(PGEdgeDataWriter.shiftDoubleToInt(pt.getZ()));
    }

    /**
     * Writes each 3D component as center minus value in 16 bits.
     */
    private void writeCompressedSphericalCorner(final DataOutputStream output, 
            final DirectPosition pt, 
            final Node node) throws IOException {
        m_sphericalTransform.transform(pt, pt);
        SphericalOps.transformTo3DFromLL(pt);
        output.writeShort(node.getSphericalCenterX() - PGEdgeDataWriter.shiftDoubleToInt(pt.getX()));
        output.writeShort(node.getSphericalCenterY() - PGEdgeDataWriter.shiftDoubleToInt(pt.getY()));
        output.writeShort(node.getSphericalCenterZ() - PGEdgeDataWriter.shiftDoubleToInt(pt.getZ()));
    }

    /**
     * A run of bounded items being sliced; wrapping a list does not copy it, so sorting the
     * grouping reorders the caller's list.
     */
    private static final class ChildGrouping {
        private final List<IHasBounds> m_children;
        private DoubleRect m_bounds;
        
        ChildGrouping() {
            m_children = new ArrayList<>();
        }
        
        ChildGrouping(final List<IHasBounds> children) {
            m_children = children;
        }
        
        /**
         * Returned as a double so slice divides in floating point before taking ceilings.
         */
        public double size() {
            return m_children.size();
        }

        /**
         * Computed once and cached, so it reflects only children added before the first call;
         * slice reads it only after a grouping is complete.
         */
        public DoubleRect getBounds() {
            if (m_bounds == null) {
                m_bounds = new DoubleRect();
                m_bounds.initBounds();
                for (IHasBounds child : m_children) {
                    m_bounds.merge(child.getBounds());
                }
            }
            return m_bounds;
        }

        List<IHasBounds> getChildren() {
            return m_children;
        }

        public void add(final IHasBounds child) {
            m_children.add(child);
        }
    }
    
    /**
     * Inner rather than static so it can use the outer spherical transform. A node counts as a
     * leaf exactly when it holds edges; a node created without children or edges would count as an
     * index node.
     */
    private final class Node implements PGEdgeTreeBuilder.IHasBounds {
        private final AffineTransform m_doubleToIntegerTransform;
        /** index nodes contain child nodes */
        private List<Node> m_children;
        /** leaf nodes contain data */
        private List<Edge> m_data;
        /** bounding box */
        private DoubleRect m_bounds;
        /** Offset in written byte stream */
        private Integer m_outputOffset;
        /** compression type of node */
        private LeafCompressionFlags m_leafCompressionFlags;
        /**
         * Filled lazily by getIndexCompressionFlags; only index nodes may compute it.
         */
        private IndexCompressionFlags m_indexCompressionFlags;
        /** Center of node in x cartesian coordinate */
        private int m_cartesianCenterX;
        /** Center of node in y cartesian coordinate */
        private int m_cartesianCenterY;
        /** Center of node in x spherical coordinate */
        private int m_sphericalCenterX;
        /** Center of node in y spherical coordinate */
        private int m_sphericalCenterY;
        /** Center of node in z spherical coordinate */
        private int m_sphericalCenterZ;

        /**
         * Bounds start from initBounds and grow with every merged child.
         */
        Node(final AffineTransform doubleToIntegerTransform) {
            m_children = new ArrayList<>();
            m_data = new ArrayList<>();
            m_doubleToIntegerTransform = doubleToIntegerTransform;
            m_bounds = new DoubleRect();
            m_bounds.initBounds();
        }

        void addEdge(final Edge edge) {
            m_data.add(edge);
            m_bounds.merge(edge.getBounds());
        }

        void addChildNode(final Node node) {
            m_children.add(node);
            m_bounds.merge(node.getBounds());
        }

        /**
         * Leaf status depends on content, so compression flags must not be requested before
         * children are added.
         */
        boolean isLeaf() {
            return m_data.size() > 0;
        }

        List<Node> getChildren() {
            return m_children;
        }

        public List<Edge> getData() {
            return m_data;
        }

        @Override
        public DoubleRect getBounds() {
            return m_bounds;
        }

        void setOutputOffset(final Integer outputOffset) {
            m_outputOffset = outputOffset;
        }

        /**
         * Throws a NullPointerException when unboxing if recordNodeByteOffsets has not assigned an
         * offset.
         */
        int getOutputOffset() {
            return m_outputOffset;
        }

        /**
         * Computing leaf flags also sets the cartesian and spherical centers, so getters for those
         * centers are meaningful only after this has run.
         */
        LeafCompressionFlags getLeafCompressionFlags() {
            if (m_leafCompressionFlags == null) {
                calculateLeafCompressionFlags();
            }
            return m_leafCompressionFlags;
        }

        IndexCompressionFlags getIndexCompressionFlags() {
            if (m_indexCompressionFlags == null) {
                calculateIndexCompressionFlags();
            }
            return m_indexCompressionFlags;
        }

        /**
         * Takes the four corners of this node's bounds into 3D, keeps the integer min and max per
         * axis, and uses their midpoints as the spherical center. The flag is set only when all
         * six extremes lie within a short offset of the center.
         */
        private void calculateIndexCompressionFlags() {
            if (isLeaf()) {
                throw new IllegalStateException(
                        "Trying to calculate index compression flags on non-index node.");
            }

            DoubleRect bounds = getBounds();
            // Sentinels so the first corner sets both min and max.
            int[] minMaxX = {Integer.MAX_VALUE, Integer.MIN_VALUE};
            int[] minMaxY = {Integer.MAX_VALUE, Integer.MIN_VALUE};
            int[] minMaxZ = {Integer.MAX_VALUE, Integer.MIN_VALUE};
            updateMinMax(bounds.getMinX(), bounds.getMinY(), minMaxX, minMaxY, minMaxZ);
            updateMinMax(bounds.getMinX(), bounds.getMaxY(), minMaxX, minMaxY, minMaxZ);
            updateMinMax(bounds.getMaxX(), bounds.getMaxY(), minMaxX, minMaxY, minMaxZ);
            updateMinMax(bounds.getMaxX(), bounds.getMinY(), minMaxX, minMaxY, minMaxZ);

            // Midpoint, rounded toward zero by integer division; with min -7 and max 0 it gives
            // -3.
            m_sphericalCenterX = (minMaxX[0] + minMaxX[1]) / 2;
            m_sphericalCenterY = (minMaxY[0] + minMaxY[1]) / 2;
            m_sphericalCenterZ = (minMaxZ[0] + minMaxZ[1]) / 2;

            m_indexCompressionFlags = new IndexCompressionFlags();
            if (isShortOffset(m_sphericalCenterX, minMaxX[0]) &&
                    isShortOffset(m_sphericalCenterX, minMaxX[1]) &&
                    isShortOffset(m_sphericalCenterY, minMaxY[0]) &&
                    isShortOffset(m_sphericalCenterY, minMaxY[1]) &&
                    isShortOffset(m_sphericalCenterZ, minMaxZ[0]) &&
                    isShortOffset(m_sphericalCenterZ, minMaxZ[1])) {
                m_indexCompressionFlags.setSphericalValuesAreCompressed();
            }
        }

        /**
         * Converts one bounds corner the same way writeSphericalCorner does and widens the running
         * per-axis min/max with its integer values.
         */
        private void updateMinMax(
                final double x, 
                final double y, 
                final int[] minMaxX, 
                final int[] minMaxY, 
                final int[] minMaxZ) {
            DirectPosition tmpPt = new DirectPosition();
            tmpPt.setXY(x, y);
            m_sphericalTransform.transform(tmpPt, tmpPt);
            SphericalOps.transformTo3DFromLL(tmpPt);

            int sphericalX = PGEdgeDataWriter.shiftDoubleToInt(tmpPt.getX());
            minMaxX[0] = Math.min(minMaxX[0], sphericalX); 
            minMaxX[1] = Math.max(minMaxX[1], sphericalX); 
            int sphericalY = PGEdgeDataWriter.shiftDoubleToInt(tmpPt.getY());
            minMaxY[0] = Math.min(minMaxY[0], sphericalY); 
            minMaxY[1] = Math.max(minMaxY[1], sphericalY); 
            int sphericalZ = PGEdgeDataWriter.shiftDoubleToInt(tmpPt.getZ());
            minMaxZ[0] = Math.min(minMaxZ[0], sphericalZ); 
            minMaxZ[1] = Math.max(minMaxZ[1], sphericalZ); 
        }

        /**
         * Sets the node centers, then checks each edge: type and sub-ID must match the first
         * edge's, and both cartesian endpoints and all six spherical values must lie within a
         * short offset of the matching center. A single failing edge turns off that form of
         * compression for the whole leaf.
         */
        private void calculateLeafCompressionFlags() {
            if (!isLeaf()) {
                throw new IllegalStateException(
                        "Trying to calculate leaf compression flags on non-leaf node.");
            }

            DirectPosition tmpPt = new DirectPosition();
            boolean canCompressEdgeType = true;
            boolean canCompressSubId = true;
            boolean canCompressCartesian = true;
            boolean canCompressSpherical = true;
            EdgeType commonEdgeType = null;
            Integer commonSubId = null;

            // Cartesian center is the center of the double bounds, mapped to the integer grid and
            // truncated.
            DirectPosition center = m_bounds.center();
            m_doubleToIntegerTransform.transform(center, center);
            m_cartesianCenterX = (int)center.getX();
            m_cartesianCenterY = (int)center.getY();
            // Spherical centers come from the edges' own 3D endpoint values, not from the bounds
            // corners as in index nodes.
            m_sphericalCenterX = calculateEdgeSphericalXCenter();
            m_sphericalCenterY = calculateEdgeSphericalYCenter();
            m_sphericalCenterZ = calculateEdgeSphericalZCenter();

            for (Edge edge : m_data) {
                if (commonEdgeType == null) {
                    commonEdgeType = edge.getType();
                }
                if (commonSubId == null) {
                    commonSubId = edge.getSubGeometryID();
                }
                if (commonEdgeType != edge.getType()) {
                    canCompressEdgeType = false;
                }
                // Compared by value, so equal IDs from different edges still count as shared.
                if (commonSubId.intValue() != edge.getSubGeometryID()) {
                    canCompressSubId = false;
                }

                tmpPt.setXY(edge.getX1(), edge.getY1());
                m_doubleToIntegerTransform.transform(tmpPt, tmpPt);
                if (!isShortOffset(m_cartesianCenterX, (int)tmpPt.getX()) ||
                        !isShortOffset(m_cartesianCenterY, (int)tmpPt.getY())) {
                    canCompressCartesian = false;
                }

                tmpPt.setXY(edge.getX2(), edge.getY2());
                m_doubleToIntegerTransform.transform(tmpPt, tmpPt);
                if (!isShortOffset(m_cartesianCenterX, (int)tmpPt.getX()) ||
                        !isShortOffset(m_cartesianCenterY, (int)tmpPt.getY())) {
                    canCompressCartesian = false;
                }

                if (!isShortOffset(m_sphericalCenterX, PGEdgeDataWriter.shiftDoubleToInt(edge.getTransAX())) ||
                        !isShortOffset(m_sphericalCenterY, PGEdgeDataWriter.shiftDoubleToInt(edge.getTransAY())) ||
                        !isShortOffset(m_sphericalCenterZ, PGEdgeDataWriter.shiftDoubleToInt(edge.getTransAZ())) || 
                        !isShortOffset(m_sphericalCenterX, PGEdgeDataWriter.shiftDoubleToInt(edge.getTransBX())) ||
                        !isShortOffset(m_sphericalCenterY, PGEdgeDataWriter.shiftDoubleToInt(edge.getTransBY())) ||
                        !isShortOffset(m_sphericalCenterZ, PGEdgeDataWriter.shiftDoubleToInt(edge.getTransBZ()))) {
                    canCompressSpherical = false;
                }
            }

            m_leafCompressionFlags = new LeafCompressionFlags();
            if (canCompressEdgeType) {
                m_leafCompressionFlags.setEdgeTypeIsCompressed();
            }
            if (canCompressSubId) {
                m_leafCompressionFlags.setGeometrySubIdIsCompressed();
            }
            if (canCompressCartesian) {
                m_leafCompressionFlags.setCartesianValuesAreCompressed();
            }
            if (canCompressSpherical) {
                m_leafCompressionFlags.setSphericalValuesAreCompressed();
            }
        }

        /**
         * Both limits are exclusive, so offsets from -32767 to 32766 pass; a center of 1000 and a
         * value of 40000 give -39000, which fails.
         */
        private boolean isShortOffset(final int centerValue, final int originalValue) {
            final int offset = centerValue - originalValue;
            return offset > Short.MIN_VALUE && offset < Short.MAX_VALUE;
        }

        /**
         * Midpoint of the smallest and largest shifted X among both endpoints of all edges; with
         * values 10 and 30 it returns 20.
         */
        private int calculateEdgeSphericalXCenter() {
            int minx = Integer.MAX_VALUE, maxx = Integer.MIN_VALUE;
            for (Edge edge : m_data) {
                int intTransAX = PGEdgeDataWriter.shiftDoubleToInt(edge.getTransAX());
                minx = Math.min(intTransAX, minx);
                maxx = Math.max(intTransAX, maxx);

                int intTransBX = PGEdgeDataWriter.shiftDoubleToInt(edge.getTransBX());
                minx = Math.min(intTransBX, minx);
                maxx = Math.max(intTransBX, maxx);
            }
            return (maxx + minx) / 2;
        }

        /**
         * Same as the X center, for Y.
         */
        private int calculateEdgeSphericalYCenter() {
            int miny = Integer.MAX_VALUE, maxy = Integer.MIN_VALUE;
            for (Edge edge : m_data) {
                int intTransAY = PGEdgeDataWriter.shiftDoubleToInt(edge.getTransAY());
                miny = Math.min(intTransAY, miny);
                maxy = Math.max(intTransAY, maxy);

                int intTransBY = PGEdgeDataWriter.shiftDoubleToInt(edge.getTransBY());
                miny = Math.min(intTransBY, miny);
                maxy = Math.max(intTransBY, maxy);
            }
            return (maxy + miny) / 2;
        }

        /**
         * Same as the X center, for Z.
         */
        private int calculateEdgeSphericalZCenter() {
            int minz = Integer.MAX_VALUE, maxz = Integer.MIN_VALUE;
            for (Edge edge : m_data) {
                int intTransAZ = PGEdgeDataWriter.shiftDoubleToInt(edge.getTransAZ());
                minz = Math.min(intTransAZ, minz);
                maxz = Math.max(intTransAZ, maxz);

                int intTransBZ = PGEdgeDataWriter.shiftDoubleToInt(edge.getTransBZ());
                minz = Math.min(intTransBZ, minz);
                maxz = Math.max(intTransBZ, maxz);
            }
            return (maxz + minz) / 2;
        }

        int getCartesianCenterX() {
            return m_cartesianCenterX;
        }

        int getCartesianCenterY() {
            return m_cartesianCenterY;
        }

        int getSphericalCenterX() {
            return m_sphericalCenterX;
        }

        int getSphericalCenterY() {
            return m_sphericalCenterY;
        }

        int getSphericalCenterZ() {
            return m_sphericalCenterZ;
        }
    }
    
    /**
     * Common view of edges and nodes so slicing and sorting can treat both alike.
     */
    private interface IHasBounds {
        DoubleRect getBounds();
    }
    
    /**
     * One edge as captured from the visitor: 2D endpoints in original coordinates, plus 3D values
     * for each endpoint used for the spherical part of the output.
     */
    private static final class Edge implements IHasBounds {
        private final DoubleRect m_bounds;
        private final EdgeType m_type;
        private final int m_subGeometryID;
        private final double m_x1;
        private final double m_y1;
        private final double m_x2;
        private final double m_y2;
        private final double m_transAX;
        private final double m_transAY;
        private final double m_transAZ;
        private final double m_transBX;
        private final double m_transBY;
        private final double m_transBZ;
        
        Edge(
                final EdgeType type,
                final int subGeometryID,
                final double x1,
                final double y1,
                final double x2,
                final double y2,
                final double transAX,
                final double transAY,
                final double transAZ,
                final double transBX,
                final double transBY,
                final double transBZ) {
            m_type = type;
            m_subGeometryID = subGeometryID;
            m_x1 = x1;
            m_y1 = y1;
            m_x2 = x2;
            m_y2 = y2;
            m_transAX = transAX;
            m_transAY = transAY;
            m_transAZ = transAZ;
            m_transBX = transBX;
            m_transBY = transBY;
            m_transBZ = transBZ;
            // Bounds span the two endpoints and are what sorting and node bounds use.
            m_bounds = new DoubleRect(x1, y1, x2, y2);
        }
        
        @Override
        public DoubleRect getBounds() {
            return m_bounds;
        }

        public EdgeType getType() {
            return m_type;
        }

        int getSubGeometryID() {
            return m_subGeometryID;
        }

        double getX1() {
            return m_x1;
        }

        double getY1() {
            return m_y1;
        }

        double getX2() {
            return m_x2;
        }

        double getY2() {
            return m_y2;
        }

        double getTransAX() {
            return m_transAX;
        }

        double getTransAY() {
            return m_transAY;
        }

        double getTransAZ() {
            return m_transAZ;
        }

        double getTransBX() {
            return m_transBX;
        }

        double getTransBY() {
            return m_transBY;
        }

        double getTransBZ() {
            return m_transBZ;
        }
    }
    
    }
