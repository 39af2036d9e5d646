/*
 * Walks record IDs from an IDIterator and turns each usable one into a feature, reading the
 * attribute row through the DAT reader. When geometry or style columns are requested, it also
 * follows the ID file's offset into the map file to read the geometry. Each public constructor
 * converts its kind of query filter into a private IRowFilter plus the index of the column it
 * tests, then hands both to a private constructor that primes the first feature. getNextFeature
 * skips IDs outside the table, deleted rows and rows the filter rejects. It returns null once the
 * iterator runs out.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.dp.tab.dat.DATReader;
import com.zalberio.midev.dp.tab.id.IDIterator;
import com.zalberio.midev.dp.tab.id.IIDReader;
import com.zalberio.midev.dp.tab.map.MapFileBlock;
import com.zalberio.midev.dp.tab.map.geom.MapGeometryReader;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.InListFilter;

import java.io.IOException;
import java.util.List;

/**
 * A cursor for TAB files which returns the records whose IDs are supplied by an
 * iterator, optionally filtered on the value of a single column.
 */
final class QueryByIDCursor extends NativeCursor
{
  /**
   * Looks up a record's map file offset by ID; null exactly when no geometry reader is available,
   * together with m_mapFileBlock.
   */
  private final IIDReader m_idFileReader;
  private final IDIterator m_ids;
  /**
   * One block buffer, reused for every feature's geometry read.
   */
  private final MapFileBlock m_mapFileBlock;

  /**
   * Null means every in-range, undeleted record is returned.
   */
  private final IRowFilter m_filter;
  /**
   * Integer.MIN_VALUE when there is no filter; only read while m_filter is non-null.
   */
  private final int m_filterColumnIndex;

  public QueryByIDCursor (final NativeTable table, final IFeatureMetadata metadata, final IDIterator ids)
  {
    // The cast picks one overload, since a bare null would match all three filter constructors;
    // the null then yields no filter and a MIN_VALUE index.
    this(table, metadata, ids, (AttributeFilter) null);
  }

  public QueryByIDCursor (final NativeTable table, final IFeatureMetadata metadata, final IDIterator ids, final InListFilter filter)
  {
    this(table, metadata, ids, createFilter(filter), getFilterIndex(filter, table));
  }

  public QueryByIDCursor (final NativeTable table, final IFeatureMetadata metadata, final IDIterator ids, final AttributeFilter filter)
  {
    this(table, metadata, ids, createFilter(filter), getFilterIndex(filter, table));
  }

  public QueryByIDCursor (final NativeTable table, final IFeatureMetadata metadata, final IDIterator ids, final com.zalberio.midev.language.filter.LikeFilter filter)
  {
    this(table, metadata, ids, createFilter(filter), getFilterIndex(filter, table));
  }

  private QueryByIDCursor (final NativeTable table, final IFeatureMetadata metadata, final IDIterator ids, final IRowFilter filter, final int filterIndex)
  {
    // Geometry and style are only loaded when the metadata asks for a geometry or style column.
    super(table, metadata, containsGeometryOrStyle(metadata));
    try
    {
      m_ids = ids;
      if (getGeometryReader() == null)
      {
        m_mapFileBlock = null;
        m_idFileReader = null;
      }
      else
      {
        m_mapFileBlock = new MapFileBlock(getMapFile());
        m_idFileReader = table.getFileReaderFactory().createIDReader();
      }
      m_filter = filter;
      m_filterColumnIndex = filterIndex;
      // Runs only after every field is assigned, so any reading it starts sees the filter, ID
      // iterator and map block in place.
      fetchFirstFeature();
    }
    catch (final RuntimeException e)
    {
      // Releases whatever was opened before the failure, then rethrows the same exception.
      dispose();
      throw e;
    }
  }

  private static int getFilterIndex (final InListFilter filter, final NativeTable table)
  {
    // Integer.MIN_VALUE marks the absence of a filter column.
    return filter == null ? Integer.MIN_VALUE : getFilterIndex(filter.getAttributeName(), table);
  }

  private static int getFilterIndex (final AttributeFilter filter, final NativeTable table)
  {
    return filter == null ? Integer.MIN_VALUE : getFilterIndex(filter.getAttributeName(), table);
  }

  private static int getFilterIndex (final com.zalberio.midev.language.filter.LikeFilter filter, final NativeTable table)
  {
    return filter == null ? Integer.MIN_VALUE : getFilterIndex(filter.getAttributeName(), table);
  }

  private static int getFilterIndex (final String attributeName, final NativeTable table)
  {
    return table.getTableInfo().getColumnIndex(attributeName);
  }

  /**
   * Returns on the first geometry or style column; an empty definition list gives false.
   */
  private static boolean containsGeometryOrStyle (final IFeatureMetadata metadata)
  {
    for (IAttributeDefinition def : metadata.getAttributeDefinitions())
    {
      final AttributeType type = def.getDataType();
      if ((type == AttributeType.FEATURE_GEOMETRY) || (type == AttributeType.STYLE))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public void dispose ()
  {
    // dispose may run from a failed constructor before m_idFileReader is set, hence the null
    // check; close errors are swallowed so super.dispose still runs.
    try
    {
      if (m_idFileReader != null)
      {
        m_idFileReader.close();
      }
    }
    catch (final Exception e)
    {
      // ignore
    }
    super.dispose();
  }

  @Override
  public IFeature getNextFeature () throws IOException
  {
    if (!m_ids.hasNext())
    {
      return null;
    }

    long id = m_ids.next();

    final DATReader datReader = getDATReader();

    // The two loops differ only in the filter test, which is checked once here rather than per
    // record.
    if (m_filter != null)
    {
      // A single AllType is passed to every getValue call in this loop instead of allocating one
      // per record.
      final IAttributeValue val = new AllType();
      for (;;)
      {
        // Out-of-range IDs are skipped rather than failing: with 10 records, IDs 0 and 11 are
        // passed over.
        if (isRecordWithinTableRange(datReader, id))
        {
          if (datReader.isDeleted(id))
          {
            // skip deleted records
          }
          else if (m_filter.accept(datReader.getValue(id, m_filterColumnIndex, val)))
          {
            // found a matching record
            break;
          }
        }
        // Running out of IDs while searching ends the cursor.
        if (!m_ids.hasNext())
        {
          return null;
        }
        id = m_ids.next();
      }
    }
    else
    {
      for (;;)
      {
        if (isRecordWithinTableRange(datReader, id))
        {
          if (datReader.isDeleted(id))
          {
            // skip deleted records
          }
          else
          {
            // found a usable record
            break;
          }
        }
        if (!m_ids.hasNext())
        {
          return null;
        }
        id = m_ids.next();
      }
    }

    MapGeometryReader.MapGeometry geom = null;
    if (m_mapFileBlock != null)
    {
      // An offset of zero or less means the record has no geometry, so the feature gets a null
      // geometry.
      final long offset = m_idFileReader.getOffset(id);
      if (offset > 0L)
      {
        m_mapFileBlock.readBlock(offset);
        // A null search rectangle reads the geometry with no spatial restriction.
        geom = getGeometryReader().read(m_mapFileBlock, null);
      }
    }

    return createFeature(id, geom);
  }

  private boolean isRecordWithinTableRange (final DATReader datReader, final long id)
  {
    // Record IDs are 1-based, so the valid range is 1 to the record count, inclusive.
    if (id > 0L && id <= datReader.getRecordCount())
    {
      return true;
    }
    return false;
  }

  private static IRowFilter createFilter (final InListFilter filter)
  {
    if (filter == null)
    {
      return null;
    }
    return new InFilter(filter.getArgumentList());
  }

  private static IRowFilter createFilter (final AttributeFilter filter)
  {
    if (filter == null)
    {
      return null;
    }
    final IAttributeValue filterArgument = filter.getFilterArgument();
    // Operators not listed here, such as any later addition to the enum, reach the
    // UnsupportedOperationException below.
    switch (filter.getFilterOperator())
    {
      case EQUAL:
        return new EqualFilter(filterArgument);

      case NOT_EQUAL:
        return new NotEqualFilter(filterArgument);

      case GREATER_THAN:
        return new GreaterThanFilter(filterArgument);

      case GREATER_THAN_EQUAL_TO:
        return new GreaterThanOrEqualFilter(filterArgument);

      case LESS_THAN:
        return new LessThanFilter(filterArgument);

      case LESS_THAN_EQUAL_TO:
        return new LessThanOrEqualFilter(filterArgument);
    }
    throw new UnsupportedOperationException();
  }

  private static IRowFilter createFilter (final com.zalberio.midev.language.filter.LikeFilter filter)
  {
    if (filter == null)
    {
      return null;
    }
    return new LikeFilter(filter.getPatternArgument(), filter.getEscapeCharacter());
  }

  /**
   * Decides from one column value whether a record is returned.
   */
  private interface IRowFilter
  {
    boolean accept (IAttributeValue val);
  }

  private static abstract class AbstractFilter implements IRowFilter
  {
    private final IAttributeValue m_filterArgument;

    private AbstractFilter (final IAttributeValue filterArgument)
    {
      m_filterArgument = filterArgument;
    }

    @Override
    public abstract boolean accept (IAttributeValue val);

    public IAttributeValue getFilterArgument ()
    {
      return m_filterArgument;
    }
  }

  private static class EqualFilter extends AbstractFilter
  {
    private EqualFilter (final IAttributeValue filterArgument)
    {
      super(filterArgument);
    }

    @Override
    public boolean accept (final IAttributeValue val)
    {
      // Equality tests use NativeAttributeComparator and accept a zero result; the ordered filters
      // below use Compare.Compare and its CompareResult instead.
      final int result = NativeAttributeComparator.newInstance().compare(val, this.getFilterArgument());
      return result == 0;
    }
  }

  private static class NotEqualFilter extends AbstractFilter
  {
    private NotEqualFilter (final IAttributeValue filterArgument)
    {
      super(filterArgument);
    }

    @Override
    public boolean accept (final IAttributeValue val)
    {
      final int result = NativeAttributeComparator.newInstance().compare(val, this.getFilterArgument());
      return result != 0;
    }
  }

  private static class GreaterThanFilter extends AbstractFilter
  {
    private GreaterThanFilter (final IAttributeValue filterArgument)
    {
      super(filterArgument);
    }

    @Override
    public boolean accept (final IAttributeValue val)
    {
      final CompareResult result = Compare.Compare(val, this.getFilterArgument());
      return result == CompareResult.GREATER_THAN;
    }
  }

  private static class GreaterThanOrEqualFilter extends AbstractFilter
  {
    private GreaterThanOrEqualFilter (final IAttributeValue filterArgument)
    {
      super(filterArgument);
    }

    @Override
    public boolean accept (final IAttributeValue val)
    {
      final CompareResult result = Compare.Compare(val, this.getFilterArgument());
      // Any CompareResult other than GREATER_THAN or EQUAL rejects the value.
      return result == CompareResult.GREATER_THAN || result == CompareResult.EQUAL;
    }
  }

  private static class LessThanFilter extends AbstractFilter
  {
    private LessThanFilter (final IAttributeValue filterArgument)
    {
      super(filterArgument);
    }

    @Override
    public boolean accept (final IAttributeValue val)
    {
      final CompareResult result = Compare.Compare(val, this.getFilterArgument());
      return result == CompareResult.LESS_THAN;
    }
  }

  private static class LessThanOrEqualFilter extends AbstractFilter
  {
    private LessThanOrEqualFilter (final IAttributeValue filterArgument)
    {
      super(filterArgument);
    }

    @Override
    public boolean accept (final IAttributeValue val)
    {
      final CompareResult result = Compare.Compare(val, this.getFilterArgument());
      return result == CompareResult.LESS_THAN || result == CompareResult.EQUAL;
    }
  }

  private static class InFilter implements IRowFilter
  {
    private final List<IAttributeValue> m_argumentList;

    public InFilter (final List<IAttributeValue> argumentList)
    {
      m_argumentList = argumentList;
    }

    @Override
    public boolean accept (final IAttributeValue val)
    {
      // Accepts on the first argument that compares equal; an empty argument list rejects every
      // value.
      for (IAttributeValue filterArgument : m_argumentList)
      {
        final int result = NativeAttributeComparator.newInstance().compare(val, filterArgument);
        if (result == 0)
        {
          return true;
        }
      }
      return false;
    }
  }

  private static class LikeFilter implements IRowFilter
  {
    private final IAttributeValue m_filterArgument;
    private final Character m_escapeCharacter;

    private LikeFilter (final IAttributeValue filterArgument, final Character escapeCharacter)
    {
      m_filterArgument = filterArgument;
      m_escapeCharacter = escapeCharacter;
    }

    @Override
    public boolean accept (final IAttributeValue val)
    {
      // The pattern match is delegated to the comparator's three-argument compare, with a zero
      // result counting as a match.
      final int result = NativeAttributeComparator.newInstance().compare(val, m_filterArgument, m_escapeCharacter);
      return result == 0;
    }
  }
}
