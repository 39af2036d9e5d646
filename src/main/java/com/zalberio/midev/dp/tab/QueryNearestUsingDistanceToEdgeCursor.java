/*
 * Runs a nearest search by rewriting the NearestFilter as a DistanceToEdgeFilter and reading
 * through a DistanceToEdgeCursor, then hiding helper columns from each returned feature. The
 * filter is built with both an is-within column and a distance column. The is-within column is
 * always hidden, and the distance column is hidden too when the caller gave no distance column
 * name. When the distance column stays visible, features flagged as within get that distance
 * replaced by 0.0. Navigation, rewind and disposal pass straight through to the inner cursor.
 */
package com.zalberio.midev.dp.tab;

import com.google.common.collect.ImmutableSet;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.RemoveAttributeDefinitionFilter;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.OverrideFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.MappedFeature;
import com.zalberio.midev.feature.util.MappedFeatureMetadata;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilterBuilder;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.NearestFilter;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * An ICursor implementation for queryNearestUsingDistanceToEdge queries.
 */
public final class QueryNearestUsingDistanceToEdgeCursor implements ICursor
{

  /**
   * If the select list already uses a default name, a random UUID suffix is added so the helper
   * column cannot collide with it.
   */
  private static final String DEFAULT_DISTANCE_ATTR_NAME = "QNUDTEC_DISTANCE";
  private static final String DEFAULT_IS_WITHIN_ATTR_NAME = "QNUDTEC_IS_WITHIN";
  private final DistanceToEdgeCursor m_dteCursor;
  private final String m_outputWithinColumnName;
  private final IAttributeDefinitionFilter m_attributeFilter;
  /**
   * Null when the distance column is hidden; otherwise it maps the visible distance column to 0.0.
   */
  private final Map<String, IAttributeValue> m_zeroDistanceOverride;

  public QueryNearestUsingDistanceToEdgeCursor (final NativeTable nativeTable, final IFeatureMetadata metadata, final FilterSearch filterSearch)
  {
    // The filter and its search geometry are cast to NearestFilter and IPoint, so other kinds fail
    // with a ClassCastException.
    final NearestFilter nearestFilter = (NearestFilter) filterSearch.getFilter();
    String outputDistanceColumnName = nearestFilter.getDistanceColumnName();
    // True for both null and an empty name.
    final boolean hideDistanceColumn = StringUtils.isEmpty(outputDistanceColumnName);
    if (hideDistanceColumn)
    {
      if (filterSearch.getSelectList().contains(DEFAULT_DISTANCE_ATTR_NAME))
      {
        // For example "QNUDTEC_DISTANCE_" followed by a fresh UUID.
        outputDistanceColumnName = DEFAULT_DISTANCE_ATTR_NAME + "_" + UUID.randomUUID().toString();
      }
      else
      {
        outputDistanceColumnName = DEFAULT_DISTANCE_ATTR_NAME;
      }
    }

    if (filterSearch.getSelectList().contains(DEFAULT_IS_WITHIN_ATTR_NAME))
    {
      m_outputWithinColumnName = DEFAULT_IS_WITHIN_ATTR_NAME + "_" + UUID.randomUUID().toString();
    }
    else
    {
      m_outputWithinColumnName = DEFAULT_IS_WITHIN_ATTR_NAME;
    }
    final DistanceToEdgeFilterBuilder builder = DistanceToEdgeFilter.newBuilder(nearestFilter.getGeometryAttributeName(), (IPoint) nearestFilter.getSearchGeometry(), outputDistanceColumnName, nearestFilter.getReturnedDistanceUnit(), m_outputWithinColumnName);
    builder.maxDistance(nearestFilter.getDistance());
    builder.maxCandidates(nearestFilter.getNumberOfCandidates());
    builder.tablePointColumn(nearestFilter.getTablePointColumnName());
    // Only the filter is replaced; the select list, ordering, limit and offset carry over
    // unchanged.
    final FilterSearch dteFilterSearch = new FilterSearch(filterSearch.getSelectList(), builder.build(), filterSearch.getOrderBy(), filterSearch.getOrderByDirection(), filterSearch.getLimit(), filterSearch.getOffset());
    m_dteCursor = new DistanceToEdgeCursor(nativeTable, metadata, dteFilterSearch);
    // The is-within column is removed from every output feature.
    final ImmutableSet.Builder<String> setBuilder = new ImmutableSet.Builder<String>().add(m_outputWithinColumnName);
    if (hideDistanceColumn)
    {
      setBuilder.add(outputDistanceColumnName);
      m_zeroDistanceOverride = null;
    }
    else
    {
      m_zeroDistanceOverride = Collections.singletonMap(outputDistanceColumnName, new AllType(0.0d));
    }
    // Built against the inner cursor's definitions, so the removed names must match those the
    // filter creates.
    m_attributeFilter = new RemoveAttributeDefinitionFilter(setBuilder.build(), m_dteCursor.getAttributeDefinitions());
  }

  private IFeature wrap (final IFeature feature)
  {
    IFeature base = feature;
    // The within flag is read only when a zero-distance override exists; otherwise
    // short-circuiting skips the lookup.
    final boolean isWithin = m_zeroDistanceOverride != null && base.getBoolean(m_outputWithinColumnName);
    if (isWithin)
    {
      base = new OverrideFeature(base, m_zeroDistanceOverride);
    }
    // The mapped metadata drops the removed columns from each feature's view.
    return new MappedFeature(new MappedFeatureMetadata(m_attributeFilter, base.getMetadata()), base);
  }

  @Override
  public IFeature next ()
  {
    // Each feature in either direction goes through wrap, so next and previous hide the same
    // columns.
    return wrap(m_dteCursor.next());
  }

  @Override
  public IFeature previous ()
  {
    return wrap(m_dteCursor.previous());
  }

  @Override
  public AttributeDefinitionCollection getAttributeDefinitions ()
  {
    return m_attributeFilter.getAttributeDefinitionCollection();
  }

  @Override
  public boolean isScrollable ()
  {
    return m_dteCursor.isScrollable();
  }

  @Override
  public boolean hasPrevious ()
  {
    return m_dteCursor.hasPrevious();
  }

  @Override
  public boolean isRewindable ()
  {
    return m_dteCursor.isRewindable();
  }

  @Override
  public void rewind ()
  {
    m_dteCursor.rewind();
  }

  @Override
  public boolean isTransient ()
  {
    return m_dteCursor.isTransient();
  }

  @Override
  public boolean hasNext ()
  {
    return m_dteCursor.hasNext();
  }

  @Override
  public void dispose ()
  {
    m_dteCursor.dispose();
  }

  @Override
  public boolean isDisposed ()
  {
    return m_dteCursor.isDisposed();
  }

  @Override
  public void remove ()
  {
    m_dteCursor.remove();
  }
}
