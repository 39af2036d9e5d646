package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.geom.MapGeometryReader;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.util.IFeatureDecorator;
import com.zalberio.midev.util.SpatialJoinCursor;

import java.io.IOException;

/**
 * Spatial join over two native tables, using each table's MAP file as an R-tree and delegating all
 * cursor operations to a SpatialJoinCursor.
 */
public final class NativeSpatialJoinCursor implements ICursor
{
    private final MapFile m_mapFile1;
    private final MapFile m_mapFile2;
    private final NativeCursor m_nativeCursor1;
    private final NativeCursor m_nativeCursor2;
    private final ICursor m_baseCursor;

    /**
     * Constructs a cursor that iterates over two NativeTables (or WritableNativeTables) performing a spatial join
     * based on a join condition that defines what spatial relationship must hold between the two tables.  The two
     * NativeTables can be the same NativeTable (self-join).
     *
     * @param table1 the first NativeTable.
     * @param nativeTable1Metadata metadata that defines the columns of the first NativeTable to scan.
     * @param table1Alias the alias applied to every column of the first NativeTable.
     * @param table2 the second NativeTable.
     * @param nativeTable2Metadata metadata that defines the columns of the second NativeTable to scan.
     * @param table2Alias the alias applied to every column of the second NativeTable.
     * @param joinCondition the join expression that must hold for every row returned in the join.  The expression must
     *                      be a spatial predicate (based on the GeometryOperator class).
     */
    public NativeSpatialJoinCursor(
            IDataSourceTable table1,
            IFeatureMetadata nativeTable1Metadata,
            String table1Alias,
            IDataSourceTable table2,
            IFeatureMetadata nativeTable2Metadata,
            String table2Alias,
            GeometryOperator joinCondition)
    {
        try
        {
            // Writable tables supply their own cursor and always read the MAP as volatile, since
            // their contents can change.
            if (table1 instanceof WritableNativeTable)
            {
                m_nativeCursor1 = ((WritableNativeTable)table1).getNativeCursor(nativeTable1Metadata);
                m_mapFile1 = ((WritableNativeTable)table1).getFileReaderFactory().createMAPReader(true);
            }
            else
            {
                final NativeTable fileGroup1 = (NativeTable)table1;
                // This cursor only provides geometry reading and metadata for the R-tree helper;
                // sequential reading through it is not supported and throws.
                m_nativeCursor1 = new NativeCursor(fileGroup1, nativeTable1Metadata, true)
                {
                    @Override
                    protected IFeature getNextFeature() throws IOException
                    {
                        throw new UnsupportedOperationException();
                    }
                };
                // Read-only tables follow the volatility set in their definition.
                m_mapFile1 = fileGroup1.getFileReaderFactory().createMAPReader(fileGroup1.getDefinition().isVolatile());
            }
            IFeatureDecorator<MapGeometryReader.MapGeometry> featureDecorator1 = new FeatureDecorator(m_nativeCursor1);
            MapFileRTreeHelper rtree1 = new MapFileRTreeHelper(m_nativeCursor1.getGeometryReader(), m_mapFile1);

            if (table2 instanceof WritableNativeTable)
            {
                m_nativeCursor2 = ((WritableNativeTable)table2).getNativeCursor(nativeTable2Metadata);
                m_mapFile2 = ((WritableNativeTable)table2).getFileReaderFactory().createMAPReader(true);
            }
            else
            {
                final NativeTable fileGroup2 = (NativeTable)table2;
                m_nativeCursor2 = new NativeCursor(fileGroup2, nativeTable2Metadata, true)
                {
                    @Override
                    protected IFeature getNextFeature() throws IOException
                    {
                        throw new UnsupportedOperationException();
                    }
                };
                m_mapFile2 = fileGroup2.getFileReaderFactory().createMAPReader(fileGroup2.getDefinition().isVolatile());
            }
            IFeatureDecorator<MapGeometryReader.MapGeometry> featureDecorator2 = new FeatureDecorator(m_nativeCursor2);
            MapFileRTreeHelper rtree2 = new MapFileRTreeHelper(m_nativeCursor2.getGeometryReader(), m_mapFile2);

            m_baseCursor = new SpatialJoinCursor(
                    rtree1,
                    featureDecorator1,
                    nativeTable1Metadata,
                    table1Alias,
                    rtree2,
                    featureDecorator2,
                    nativeTable2Metadata,
                    table2Alias,
                    joinCondition);
        }
        catch (RuntimeException e)
        {
            dispose();
            throw e;
        }
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_baseCursor.getAttributeDefinitions();
    }

    @Override
    public boolean isScrollable()
    {
        return m_baseCursor.isScrollable();
    }

    @Override
    public boolean hasPrevious()
    {
        return m_baseCursor.hasPrevious();
    }

    @Override
    public IFeature previous()
    {
        return m_baseCursor.previous();
    }

    @Override
    public boolean isRewindable()
    {
        return m_baseCursor.isRewindable();
    }

    @Override
    public void rewind()
    {
        m_baseCursor.rewind();
    }

    @Override
    public IFeature next()
    {
        return m_baseCursor.next();
    }

    @Override
    public boolean isTransient()
    {
        return m_baseCursor.isTransient();
    }

    @Override
    public boolean hasNext()
    {
        return m_baseCursor.hasNext();
    }

    /**
     * Disposes the cursors first, then closes both MAP readers; any of them may be null after a
     * failed construction.
     */
    @Override
    public void dispose()
    {
        disposeQuietly(m_nativeCursor1);
        disposeQuietly(m_nativeCursor2);
        disposeQuietly(m_baseCursor);

        if (m_mapFile1 != null)
        {
            m_mapFile1.close();
        }
        if (m_mapFile2 != null)
        {
            m_mapFile2.close();
        }
    }

    @Override
    public boolean isDisposed()
    {
        // Reports only the joined cursor's state, not that of the two native cursors.
        return m_baseCursor.isDisposed();
    }

    @Override
    public void remove()
    {
        m_baseCursor.remove();
    }

    private void disposeQuietly(ICursor cursor)
    {
        if (cursor != null)
        {
            cursor.dispose();
        }
    }
}
