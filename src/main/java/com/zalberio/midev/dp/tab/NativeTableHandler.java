/*
 * Opens a simple native table. It holds a read lock on the table's file, gets the column layout
 * from the .dat reader factory and, when a .map file can be opened, reads bounds, default view,
 * geometry counts and style tables from its header. From these it builds the attribute
 * definitions, the list of indexed columns and the filter capabilities, then packs everything into
 * a NativeTableMetadata. That metadata, the NativeFileReaderFactory and the table info go into the
 * returned NativeTable. The map reader is closed and the lock released before the method returns,
 * so the table reopens files through the factory later.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ReadWriteLock;
import com.zalberio.midev.data.ReadWriteLockFactory;
import com.zalberio.midev.dp.tab.dat.DATTableInfo;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileHeader;
import com.zalberio.midev.dp.tab.map.styles.AreaTABStyle;
import com.zalberio.midev.dp.tab.map.styles.Brush;
import com.zalberio.midev.dp.tab.map.styles.Font;
import com.zalberio.midev.dp.tab.map.styles.Pen;
import com.zalberio.midev.dp.tab.map.styles.PointTABStyle;
import com.zalberio.midev.dp.tab.map.styles.Symbol;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.style.IStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table handler that accepts only tables whose TAB type is SIMPLE.
 */
public final class NativeTableHandler
        implements ITableHandler
{
    @Override
    public IDataSourceTable openTable(
            NativeDataSource dataSource,
            NativeTableDefinition tableDefinition,
            TABFile fileTAB)
    {
        // Any other TAB type gives null rather than an exception, so callers must check the
        // result.
        if (fileTAB.getTabType() != NativeType.SIMPLE)
        {
            return null;
        }

        return openSimpleTable(dataSource, tableDefinition, fileTAB);
    }

    // package access
    static IDataSourceTable openSimpleTable(NativeDataSource dataSource,
                                            NativeTableDefinition tableDefinition,
                                            TABFile fileTAB)
    {
        // wrap up in read lock
        final String tableName = tableDefinition.getTableName();
        // The lock is keyed by the table's file and held for all reads below. The finally block
        // releases it on every path, including the DataAccessException thrown for a reserved
        // column name.
        ReadWriteLock lock = ReadWriteLockFactory.createLock(tableDefinition.getFile());
        lock.lockRead();
        try {
            // now start normal opening process
            DATReaderFactory datReaderFactory = new DATReaderFactory(tableDefinition, fileTAB);
            DATTableInfo tableInfo = datReaderFactory.getTableInfo();

            // The path is the table name plus ".tab" inside the definition's directory; for
            // example, directory /data and name roads give /data/roads.tab.
            File tabFile = new File(tableDefinition.getDirectory(), tableName+".tab");
            NativeFileReaderFactory fileReaderFactory = new NativeFileReaderFactory(fileTAB, tabFile, datReaderFactory);
            fileTAB.getDbType();
            // establish defaults
            long numPointGeoms = 0;
            long numLineGeoms = 0;
            long numAreaGeoms = 0;
            long numTextGeoms = 0;
            SpatialInfo spatialInfo = null;
            IStyle defaultStyle = null;
            Envelope bounds = null;
            Envelope defaultView = null;

            // try to open .map to get spatial information
            try (MapFile mapFile = fileReaderFactory.createMAPReader(tableDefinition.isVolatile())) {
                if (mapFile != null)
                {
                    // get coordinate system info from map
                    bounds = getBounds(mapFile);
                    defaultView = getDefaultView(mapFile);
                    spatialInfo = bounds.getSpatialInfo();

                    MapFileHeader mapFileHeader = mapFile.getMapHeader();
                    numPointGeoms = mapFileHeader.getNumPointGeometries();
                    numLineGeoms = mapFileHeader.getNumLineGeometries();
                    numAreaGeoms = mapFileHeader.getNumAreaGeometries();
                    numTextGeoms = mapFileHeader.getNumTextGeometries();
                }

                // build attribute definitions
                boolean isReadOnly = fileTAB.isReadOnly();
                AttributeDefinitionCollection attributeDefinitions =
                        buildAttributeDefinitionCollection(tableInfo, spatialInfo, defaultStyle, isReadOnly);

                // determine which of them are indexed
                List<String> indexedColumns = new ArrayList<>();
                // The loop covers every definition, including Obj and MI_Style, and checks each
                // name against the TAB file's index info. No column is marked indexed when there
                // is no .ind file.
                for (IAttributeDefinition ad: attributeDefinitions)
                {
                    String attributeName = ad.getName();
                    if (fileReaderFactory.hasINDFile())
                    {
                        if (fileReaderFactory.getTABFile().getIndexInfo().isIndexed(attributeName))
                        {
                            indexedColumns.add(attributeName);
                        }
                    }
                }

                // collect the styles from the .map header
                List<Pen> pens = Collections.emptyList();
                List<Brush> brushes = Collections.emptyList();
                List<Symbol> symbols = Collections.emptyList();
                List<Font> fonts = Collections.emptyList();
                List<AreaTABStyle> areaStyles = Collections.emptyList();
                List<PointTABStyle> pointStyles = Collections.emptyList();
                // Without a .map file, the style lists stay as empty immutable lists rather than
                // null.
                if (fileReaderFactory.hasMAPFile())
                {
                    pens = mapFile.getMapHeader().getPens();
                    brushes = mapFile.getMapHeader().getBrushes();
                    symbols = mapFile.getMapHeader().getSymbols();
                    fonts = mapFile.getMapHeader().getFonts();
                    areaStyles = mapFile.getMapHeader().getAreaStyles();
                    pointStyles = mapFile.getMapHeader().getPointStyles();
                }

                Map<ILanguage, ILanguageCapabilities> languageCapabilities =
                        NativeTableMetadata.DEFAULT_LANGUAGE_CAPABILITIES;

                // The default map is unmodifiable, so it is copied here; calling put on the
                // original would throw UnsupportedOperationException.
                languageCapabilities = new HashMap<>(languageCapabilities);
                // copy so we can slip in DistanceToEdge
                if (fileReaderFactory.hasPreparedGeometryFile()) { // do we have the prepared geometry file?
                    // The builder is seeded with the existing filter capabilities, so envelope,
                    // nearest, key, attribute, in-list and like filtering are kept and
                    // distance-to-edge is added. The result replaces the FilterLanguage entry.
                    FilterCapabilities filterCapabilities =
                            new FilterCapabilities.Builder(FilterCapabilities.getCapabilities(languageCapabilities))
                                    .setDistanceToEdgeFilterCapability(new DistanceToEdgeFilterCapability())
                                    .build();
                    languageCapabilities.put(FilterLanguage.getInstance(), filterCapabilities);
                }
                // The map is wrapped again so the metadata exposes a read-only view.
                languageCapabilities = Collections.unmodifiableMap(languageCapabilities);

                // create metadata
                NativeTableMetadata tableMetadata = new NativeTableMetadata(tableName,
                        attributeDefinitions,
                        fileTAB.getMetadata(),
                        indexedColumns,
                        fileTAB.getCharSet(),
                        datReaderFactory.getRecordCount(),
                        bounds,
                        defaultView,
                        numPointGeoms,
                        numLineGeoms,
                        numAreaGeoms,
                        numTextGeoms,
                        pens,
                        brushes,
                        symbols,
                        fonts,
                        fileTAB.getDataCharSet(),
                        fileTAB.getDbType(),
                        areaStyles,
                        pointStyles,
                        languageCapabilities,
                        isReadOnly);

                // create requested table
                return new NativeTable(dataSource,
                        tableDefinition,
                        tableMetadata,
                        fileReaderFactory,
                        tableInfo);
            }
        } finally {
            // The lock is released here whether the table was built or an exception escaped.
            lock.unlockRead();
        }
    }

    /**
     * Pairs the .map file's default view rectangle with the header's coordinate system.
     */
    private static Envelope getDefaultView(MapFile mapFile) {
        MapFileHeader mapFileHeader = mapFile.getMapHeader();
        CoordSys csys = mapFileHeader.getCoordSys();
        return new Envelope(mapFile.getDefaultView(), SpatialInfo.create(csys));
    }

    /**
     * Pairs the .map file's bounds with the header's coordinate system; openSimpleTable reads the
     * table's SpatialInfo from this result.
     */
    private static Envelope getBounds(MapFile mapFile)
    {
        MapFileHeader mapFileHeader = mapFile.getMapHeader();
        CoordSys csys = mapFileHeader.getCoordSys();
        return new Envelope(mapFile.getBounds(), SpatialInfo.create(csys));
    }

    /**
     * These names are compared case-insensitively, so "obj" or "mi_raster" in the .dat file is
     * also rejected. Obj and MI_Style are the names this class gives the geometry and style
     * attributes.
     */
    private static boolean isReservedColumnName(final String colName)
    {
        return (colName.equalsIgnoreCase("Obj")
                || colName.equalsIgnoreCase("MI_Style")
                || colName.equalsIgnoreCase("MI_RASTER"));
    }

    /**
     * Builds the attribute definitions: the geometry and style attributes when spatial
     * information is present, followed by the .dat columns.
     */
    private static AttributeDefinitionCollection buildAttributeDefinitionCollection(final DATTableInfo tableInfo,
                                                                                    final SpatialInfo spatialInfo,
                                                                                    final IStyle defaultStyle,
                                                                                    final boolean isReadOnly)
    {
        List<IAttributeDefinition> result = new ArrayList<>();

        // Spatial info is present only when a .map file was read. In that case the geometry
        // attribute comes first and names MI_Style as its style attribute.
        if (spatialInfo != null)
        {
            result.add(AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj",
                    spatialInfo,
                    true,
                    isReadOnly,
                    defaultStyle,
                    "MI_Style"));
            // The style attribute is built with the read-only flag in two argument positions.
            result.add(AttributeDefinitionFactory.createStyleAttributeDefinition("MI_Style",
                    isReadOnly,
                    false,
                    isReadOnly));
        }
        // A null table info produces only the spatial attributes, or an empty collection for a
        // non-spatial table.
        if (tableInfo != null)
        {
            for (int n = 0; n < tableInfo.getColumnCount(); n++)
            {
                IAttributeDefinition attributeDefinition = tableInfo.getColumnInfo(n);
                String fieldName = attributeDefinition.getName();
                if (isReservedColumnName(fieldName))
                {
                    // One reserved name aborts the whole open; no partial table is returned.
                    throw new DataAccessException("Field name " +
                            attributeDefinition.getName() +
                            " is a reserved name.");
                }
                result.add(attributeDefinition);
            }
        }

        return new AttributeDefinitionCollection(result);
    }
}
