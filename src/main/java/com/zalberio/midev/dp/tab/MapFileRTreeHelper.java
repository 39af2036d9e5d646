/*
 * Presents the block tree stored in a MAP file as a read-only R-tree through IRTreeHelper. The
 * constructor builds a root node from the header's first block offset and entire bounds. Each node
 * reads its block only when its children are first asked for: an index block becomes child nodes
 * one level deeper, and a geometry block becomes a list of MapGeometry leaf entries. Integer
 * bounds from the file are turned into double envelopes with the inverse of the header's affine
 * transform. Every mutating method throws UnsupportedOperationException, so the tree can only be
 * navigated.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.dp.tab.map.IntRect;
import com.zalberio.midev.dp.tab.map.MapBlockType;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileBlock;
import com.zalberio.midev.dp.tab.map.MapFileHeader;
import com.zalberio.midev.dp.tab.map.MapIndexRecord;
import com.zalberio.midev.dp.tab.map.geom.MapGeometryReader;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.index.rtree.IRTreeHelper;
import com.zalberio.midev.index.rtree.IRTreeNode;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class MapFileRTreeHelper implements IRTreeHelper {
   private final MapFile m_mapFile;
   private final MapFileHeader m_mapFileHeader;
   private final AffineTransform m_integerToDoubleTransform;
   private final SpatialInfo m_spatialInfo;
   private IRTreeNode m_rootNode;
   private final MapGeometryReader m_mapGeometryReader;

   MapFileRTreeHelper(MapGeometryReader mapGeometryReader, MapFile mapFile)
   {
      m_mapGeometryReader = mapGeometryReader;
      m_mapFile = mapFile;
      m_mapFileHeader = m_mapFile.getMapHeader();
      // The inverse of the header transform, applied by transformMBR to the integer corners of
      // every node's bounds.
      m_integerToDoubleTransform = m_mapFileHeader.getAffineTransform().createInverse();
      m_spatialInfo = SpatialInfo.create(m_mapFileHeader.getCoordSys());

      try
      {
         long firstBlockOffset = m_mapFileHeader.getFirstBlockOffset();
         MapFileBlock block = new MapFileBlock(m_mapFile);
         // The root has level 0, which makes isRoot true, and a null parent. Its block is not read
         // here, only when its children are first requested.
         m_rootNode = new RTreeNode(block, firstBlockOffset, m_mapFileHeader.getEntireBounds(), 0, null);
      }
      catch (Exception exp)
      {
         // Any failure while building the root, including in transformMBR, reaches callers as an
         // unchecked IllegalStateException.
         throw new IllegalStateException(exp);
      }
   }

   public IRTreeNode getRootNode()
   {
      return m_rootNode;
   }

   public int getMinNodeCapacity()
   {
      // Minimum and maximum capacity return the same header value, so callers see a fixed node
      // size.
      return m_mapFileHeader.getBlockSize();
   }

   public int getMaxNodeCapacity()
   {
      return m_mapFileHeader.getBlockSize();
   }

   public void clear()
   {
      throw new UnsupportedOperationException();
   }

   public void setAsRootNode(IRTreeNode node)
   {
      throw new UnsupportedOperationException();
   }

   public IRTreeNode createNode()
   {
      throw new UnsupportedOperationException();
   }

   public void deleteNode(IRTreeNode node)
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Both corners are transformed in place, because source and destination are the same
    * DirectPosition. For example, an IntRect from (0,0) to (100,50) becomes the envelope spanning
    * the transformed (0,0) and the transformed (100,50), in the file's spatial info.
    */
   private Envelope transformMBR(IntRect mbr)
   {
      DirectPosition ll = new DirectPosition(mbr.xmin, mbr.ymin);
      DirectPosition ur = new DirectPosition(mbr.xmax, mbr.ymax);
      m_integerToDoubleTransform.transform(ll, ll);
      m_integerToDoubleTransform.transform(ur, ur);

      return new Envelope(ll, ur, m_spatialInfo);
   }

   /**
    * Each node owns its own MapFileBlock buffer, so reading one node does not move the read
    * position of its parent's or its siblings' buffers.
    */
   private final class RTreeNode implements IRTreeNode {
      private final int m_level;
      private final Envelope m_bounds;
      private final MapFileBlock m_block;
      private final long m_offset;
      private boolean m_isLeaf;
      /**
       * Index children are held strongly once read. Leaf geometries are held through a
       * SoftReference, so the collector may drop them and getChildren then reads the block again.
       */
      private List<IRTreeNode> m_children = null;
      private SoftReference<List<MapGeometryReader.MapGeometry>> m_leafChildren = null;
      private final IRTreeNode m_parent;

      RTreeNode(MapFileBlock block, long offset, IntRect bounds, int level, IRTreeNode parent)
      {
         m_block = block;
         m_offset = offset;
         m_level = level;
         m_bounds = transformMBR(bounds);
         m_parent = parent;
      }

      //---IRTreeNode---

      public Envelope getBounds() { return m_bounds; }

   public int getLevel() { return m_level; }

   public boolean isRoot() {
      return m_level == 0;
   }

   public boolean isLeaf() {
      // m_isLeaf is set only inside getChildren, so the block must be read before the flag means
      // anything.
      getChildren();
      return m_isLeaf;
   }

   public int size()
   {
      List children = getChildren();
      return children.size();
   }

   public Object getChild(int index)
   {
      List children = getChildren();
      return children.get(index);
   }

   private List getChildren()
   {
      // Checks run in a fixed order: the cached index list, then the softly held leaf list, then a
      // fresh read from the file.
      if (m_children != null)
         return m_children;

      if (m_leafChildren != null)
      {
         List children = m_leafChildren.get();
         if (children != null)
            return children;
      }

      // A file without geometry records has no first block (offset 0): its root is an empty leaf.
      if (m_offset == 0L)
      {
         m_isLeaf = true;
         m_children = new ArrayList<IRTreeNode>();
         return m_children;
      }

      try
      {
         // The block type read at this offset alone decides whether the node is a leaf.
         m_block.readBlock(m_offset);

         m_isLeaf = (m_block.getType() == MapBlockType.GEOMETRY);

         if (m_isLeaf)
         {
            final int numBytes = m_block.getNumBytes();
            List<MapGeometryReader.MapGeometry> leafChildren = new ArrayList<MapGeometryReader.MapGeometry>();
            // Geometries are read one after another until the buffer position reaches the block's
            // byte count.
            while (m_block.getPos() < numBytes)
            {
               MapGeometryReader.MapGeometry mapGeometry = m_mapGeometryReader.read(m_block, null);
               leafChildren.add(mapGeometry);
            }
            m_leafChildren = new SoftReference<List<MapGeometryReader.MapGeometry>>(leafChildren);
            // The local list is returned rather than m_leafChildren.get(), so the result stays
            // strongly reachable for this call.
            return leafChildren;
         }
         else
         {
            // calcNumBytes gives the end position of the index records in this block, and the loop
            // below stops there.
            final int numBytes = MapIndexRecord.calcNumBytes(m_block);
            List<IRTreeNode> indexChildren = new ArrayList<IRTreeNode>();

            while (m_block.getPos() < numBytes)
            {
               MapIndexRecord node = new MapIndexRecord(m_block);
               MapFileBlock block = new MapFileBlock(m_mapFile);

               // Each child gets a fresh buffer, the next level and this node as parent. Its block
               // is read only when its own children are requested.
               RTreeNode child = new RTreeNode(block, node.getBlockOffset(), node.getBounds(), m_level + 1, this);
               indexChildren.add(child);
            }

            m_children = indexChildren;
            return indexChildren;
         }
      }
      catch (Exception exp)
      {
         // Read or parse failures surface as IllegalStateException, which also reaches callers of
         // isLeaf, size and getChild.
         throw new IllegalStateException(exp);
      }
   }

   public IRTreeNode getParent() {
      return m_parent;
   }

   // mutators
   public void setBounds(Envelope bounds) {
      throw new UnsupportedOperationException();
   }

   public void setLevel(int newLevel) {
      throw new UnsupportedOperationException();
   }

   public void addChild(Object data) {
      throw new UnsupportedOperationException();
   }

   public void removeChild(int index) {
      throw new UnsupportedOperationException();
   }

   public void setParent(IRTreeNode o) {
     throw new UnsupportedOperationException();
   }

   public void clear() {
      throw new UnsupportedOperationException();
   }
   }
}
