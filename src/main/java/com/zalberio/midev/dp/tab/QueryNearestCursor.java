/*
 * Answers a nearest-feature search by delegating to a NearestFeatureCursor built from an R-tree
 * helper over this table's map file and a FeatureDecorator wrapping this cursor. Iteration,
 * attribute definitions and disposal all forward to that inner cursor.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.dp.tab.map.geom.MapGeometryReader;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.util.NearestFeatureCursor;

import java.io.IOException;

final class QueryNearestCursor extends NativeCursor implements IFeatureIterator
{
  /**
   * Stays null if construction fails before assignment, which is why dispose checks it.
   */
  private NearestFeatureCursor<MapGeometryReader.MapGeometry> m_cursor;

  QueryNearestCursor (NativeTable filegroup, IFeatureMetadata metadata, FilterSearch filterSearch)
  {
    super(filegroup, metadata, true);
    try
    {
      MapFileRTreeHelper rtree = new MapFileRTreeHelper(this.getGeometryReader(), this.getMapFile());
      FeatureDecorator decorator = new FeatureDecorator(this);

      m_cursor = new NearestFeatureCursor<>(rtree, decorator, metadata, filterSearch, null);
    }
    catch (Exception e)
    {
      // Resources are released before the failure is rethrown as an IllegalStateException.
      dispose();
      throw new IllegalStateException(e);
    }

  }

  @Override
  public AttributeDefinitionCollection getAttributeDefinitions ()
  {
    return m_cursor.getAttributeDefinitions();
  }

  @Override
  public boolean hasNext ()
  {
    return m_cursor.hasNext();
  }

  @Override
  public IFeature next ()
  {
    return m_cursor.next();
  }

  @Override
  public IFeature getNextFeature () throws IOException
  {
    // Both the base class's fetch path and the iterator methods draw from the same inner cursor.
    return next();
  }

  @Override
  public void dispose ()
  {
    if (m_cursor != null)
    {
      m_cursor.dispose();
    }
    super.dispose();
  }

}
