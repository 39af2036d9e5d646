/*
 * Walks the map file's block tree depth first and returns a feature for each geometry the geometry
 * reader yields for the search rectangle. m_blocks holds one reusable block per tree level, and
 * m_currentLevel is the depth being scanned. Each block's own read position records how far that
 * level has got, so the next call resumes where the last one returned. An index record whose
 * bounds meet the rectangle loads its child into the next level, and an exhausted level pops back
 * to its parent. With no search rectangle, every record matches.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.dp.tab.map.IntRect;
import com.zalberio.midev.dp.tab.map.MapFileBlock;
import com.zalberio.midev.dp.tab.map.MapFileHeader;
import com.zalberio.midev.dp.tab.map.MapIndexRecord;
import com.zalberio.midev.dp.tab.map.geom.MapGeometryReader;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.util.DoubleRect;

import java.io.IOException;

final class QueryByRectCursor extends NativeCursor implements IFeatureIterator
{
  /**
   * Null means no spatial restriction; otherwise it is in the map file's integer coordinates, so
   * it can be compared with index record bounds.
   */
  private final IntRect m_searchRect;
  private final MapFileHeader m_mapFileHeader;

  /**
   * Null when the header has no levels or no first block; otherwise one block per level.
   */
  private MapFileBlock[] m_blocks = null;
  /**
   * Drops to -1 once the root block is exhausted, which ends the walk.
   */
  private int m_currentLevel = 0;

  /**
   * The whole-file bounds test and the empty-tree test run only on the first call.
   */
  private boolean m_bFirstTime = true;

  /**
   * Creates a new QueryByRectCursor over the given fileGroup, using metadata, and
   * filtered by searchEnvelope.
   *
   * @param fileGroup the raw access to the tab file (dat, map, id and tab file)
   * @param metadata the set of attributes that this cursor should return
   * @param searchEnvelope the search rectangle. Only records that intersect this rectangle will be returned.
   */
  public QueryByRectCursor (final NativeTable fileGroup, final IFeatureMetadata metadata, final DoubleRect searchEnvelope)
  {
    super(fileGroup, metadata, true);
    try
    {
      m_mapFileHeader = getMapFile().getMapHeader();
      if (searchEnvelope != null)
      {
        m_searchRect = new IntRect(getGeometryReader().transformSearchRect(searchEnvelope));
      }
      else
      {
        m_searchRect = null;
      }

      if (m_mapFileHeader.getNumLevels() > 0)
      {
        final long firstBlock = m_mapFileHeader.getFirstBlockOffset();
        if (firstBlock > 0L)
        {
          m_blocks = new MapFileBlock[m_mapFileHeader.getNumLevels()];
          for (int i = 0; i < m_mapFileHeader.getNumLevels(); i++)
          {
            m_blocks[i] = new MapFileBlock(getMapFile());
          }
          // Only the root is read here; deeper levels are loaded as the walk descends.
          m_blocks[0].readBlock(firstBlock);
        }
        else
        {
          // there are no geometry records in this file
          m_blocks = null;
        }
      }

      fetchFirstFeature();
    }
    catch (final RuntimeException e)
    {
      dispose();
      throw e;
    }
    catch (Exception e)
    {
      // Checked exceptions are wrapped after cleanup, since the constructor declares none.
      dispose();
      throw new IllegalStateException(e);
    }
  }

  private boolean testRect (final IntRect r)
  {
    return m_searchRect == null || r.intersects(m_searchRect);
  }

  @Override
  public IFeature getNextFeature () throws IOException
  {
    if (m_bFirstTime)
    {
      m_bFirstTime = false;

      // If the search misses the file's overall bounds, nothing is read at all.
      if (!testRect(m_mapFileHeader.getEntireBounds()))
      {
        return null;
      }

      if (m_blocks == null)
      {
        return null;
      }
    }

    while (m_currentLevel >= 0 && m_currentLevel < m_mapFileHeader.getNumLevels())
    {
      MapFileBlock block = m_blocks[m_currentLevel];
      boolean bDiving = false;

      switch (block.getType())
      {

        case INDEX:
        {
          final int numBytes = MapIndexRecord.calcNumBytes(block);
          // Scanning resumes from the block's current position, which the MapIndexRecord
          // constructor is relied on to advance.
          while (block.getPos() < numBytes)
          {
            final MapIndexRecord indexRecord = new MapIndexRecord(block);
            if (testRect(indexRecord.getBounds()))
            {
              // keep diving
              int i = ++m_currentLevel;
              m_blocks[i].readBlock(indexRecord.getBlockOffset());
              bDiving = true;
              break;
            }
          }
          break;
        }

        case GEOMETRY:
        {
          final int numBytes = block.getNumBytes();
          while (block.getPos() < numBytes)
          {
            // A null result is skipped; the loop relies on read advancing the block position even
            // then.
            final MapGeometryReader.MapGeometry mapGeometry = getGeometryReader().read(block, m_searchRect);
            if (mapGeometry == null)
            {
              continue;
            }
            final IFeatureGeometry geom = mapGeometry.getGeometry();
            if (geom == null)
            {
              continue;
            }
            // Level and position are left as they are, so the next call continues with the
            // following geometry.
            return createFeature(mapGeometry.getRecordIndex(), mapGeometry);
          }
          break;
        }

        default:
          throw new IllegalStateException("Invalid block type: " + block.getType());
      }

      // Example: with a root index at level 0 and geometry at level 1, exhausting level 1 returns
      // to the root, and exhausting the root leaves -1 and ends the loop.
      if (!bDiving)
      {
        --m_currentLevel;
      }
    }
    return null;
  }
}
