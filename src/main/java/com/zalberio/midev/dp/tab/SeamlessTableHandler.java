/*
 * Opens a seamless .tab as a table. Any other tab type is rejected, the index table's bounds,
 * default view and area count are read from its .map file, and the index metadata is built from
 * its .dat columns. The index rows are then scanned, and each named child table is opened to add
 * up record counts. The public schema, indexed columns, geometry kinds, raster metadata and
 * distance-to-edge support are taken from the first child processed without an exception. Children
 * that fail are logged and skipped, but if none supplies a schema the open fails. The resulting
 * metadata and the list of child files are handed to a new SeamlessTable.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IRasterTableMetadata;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.tab.dat.DATTableInfo;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileHeader;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.raster.core.IRasterMetadata;
import com.zalberio.midev.type.MVL;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table handler for seamless tables.
 */
public final class SeamlessTableHandler implements ITableHandler {

    private static final Logger LOG = LoggerFactory.getLogger(SeamlessTableHandler.class);

    @Override
    public IDataSourceTable openTable(NativeDataSource dataSource, NativeTableDefinition tableDefinition, TABFile fileTAB) {
        // Any tab type other than SEAMED yields null here rather than an exception.
        if (fileTAB.getTabType() != NativeType.SEAMED){
            return null;
        }
        return openSeamlessTable(dataSource, tableDefinition, fileTAB);
    }


    private static IDataSourceTable openSeamlessTable(NativeDataSource dataSource,
                                               NativeTableDefinition tableDefinition,
                                               TABFile fileTAB) {
        final String tableName = tableDefinition.getTableName();
        final File tabFile = new File(tableDefinition.getDirectory(), tableName + ".tab");
        final DATReaderFactory datReaderFactory = new DATReaderFactory(tableDefinition, fileTAB);
        final DATTableInfo tableInfo = datReaderFactory.getTableInfo();
        final long recordCount = datReaderFactory.getRecordCount();
        final NativeFileReaderFactory fileReaderFactory = new NativeFileReaderFactory(fileTAB, tabFile, datReaderFactory);
        Envelope bounds;
        Envelope defaultView;
        long areaCount;
        // The try-with-resources closes the .map reader once its values are read. With no .map
        // file, bounds and default view stay null and the area count is zero.
        try (MapFile mapFile = fileReaderFactory.createMAPReader(tableDefinition.isVolatile())) {
            if (mapFile != null) {
                bounds = getBounds(mapFile);
                defaultView = getDefaultView(mapFile);
                MapFileHeader mapFileHeader = mapFile.getMapHeader();
                areaCount = mapFileHeader.getNumAreaGeometries();
            }
            else {
                bounds = null;
                defaultView = null;

                // just default some fields, they won't be available
                areaCount = 0;
            }
        }
        List<IAttributeDefinition> attributeDefinitionList = new ArrayList<>();
        // Index columns come from the .dat header, in their header order.
        if (tableInfo != null) {
            for (int columnIndex = 0; columnIndex < tableInfo.getColumnCount(); columnIndex++) {
                final IAttributeDefinition attrDef = tableInfo.getColumnInfo(columnIndex);
                // Obj, MI_Style and MI_RASTER may not appear as index columns; finding one aborts
                // the whole open with a DataAccessException.
                if (isReservedColumnName(attrDef.getName()))
                    throw new DataAccessException("Field name " + attrDef.getName() + " is a reserved name.");
                attributeDefinitionList.add(attrDef);
            }
        }
        final AttributeDefinitionCollection attributeDefinitions = new AttributeDefinitionCollection(attributeDefinitionList);
        // This metadata describes the index table itself, not the seamless view. It is used only
        // to open the index as a NativeTable below, so most counts are zero and most lists are
        // empty.
        final NativeTableMetadata nativeTableMetadata = new NativeTableMetadata(fileTAB.getDescription(),
                                                                           attributeDefinitions,
                                                                           fileTAB.getMetadata(),
                                                                           Collections.emptyList(),
                                                                           fileTAB.getCharSet(),
                                                                           recordCount,
                                                                           bounds,
                                                                           defaultView,
                                                                           0L,
                                                                           0L,
                                                                           areaCount,
                                                                           0L,
                                                                           Collections.emptyList(),
                                                                           Collections.emptyList(),
                                                                           Collections.emptyList(),
                                                                           Collections.emptyList(),
                                                                           fileTAB.getDataCharSet(),
                                                                           fileTAB.getDbType(),
                                                                           Collections.emptyList(),
                                                                           Collections.emptyList());
        int numRecords;
        MVL hasPoints;
        MVL hasLines;
        MVL hasAreas;
        MVL hasTexts;
        AttributeDefinitionCollection publicAttributeDefinitions;
        Collection<String> indexedColumns;
        IRasterMetadata rasterMetadata = null;
        boolean supportsDTE = false;
        List<File> childTableList = new ArrayList<>();
        // Now we obviously need child tables to fill in the other information - such as point/line objects
        // so do this on a single parent table
        try (NativeTable nativeTable = new NativeTable(dataSource, tableDefinition, nativeTableMetadata, fileReaderFactory, tableInfo)) {
            // Only the first index column is selected; the string value it holds in each row is
            // the base name of a child table.
            final FilterSearch filterSearch = new FilterSearch(new String[]{attributeDefinitions.get(0).getName()});
            numRecords = 0;
            hasPoints = MVL.UNKNOWN;
            hasLines = MVL.UNKNOWN;
            hasAreas = MVL.UNKNOWN;
            hasTexts = MVL.UNKNOWN;
            publicAttributeDefinitions = null;
            indexedColumns = new ArrayList<>();
            ICursor cursor = nativeTable.search(filterSearch);
            try {
                boolean schemaFound = false;
                while (cursor.hasNext()) {
                    final IFeature feature = cursor.next();
                    final String basename = feature.getString(0);
                    try {
                        // The base name is resolved against the table's directory and then to the
                        // actual file on disk. The file is recorded for change tracking before the
                        // child is opened, so it stays listed even if opening it throws.
                        File file = SeamlessUtil.getFile(tableDefinition.getDirectory(), basename);
                        file = FileUtilities.getActualFile(file);
                        childTableList.add(file);
                        final IDataSourceTable childTable = NativeDataProvider.getInstance().openTable(file, tableDefinition.isVolatile());
                        final ITableMetadata tableMetadata = childTable.getMetadata();

                        TABFile subFileTAB = NativeFileReaderFactory.getTABFile(file, tableDefinition.isReadOnly());
                        // Raster children and children whose count is unknown add nothing. For
                        // example, three vector children with 100, 250 and 0 rows give a total of
                        // 350.
                        if (!NativeType.RASTER.equals(subFileTAB.getTabType()) && tableMetadata.isCountKnown()) {
                            numRecords += (int) tableMetadata.getCount();
                            if (LOG.isDebugEnabled()) {
                                LOG.debug(String.format("Feature counts in DAT header: %s [%s]", tableMetadata.getCount(), file.getAbsolutePath()));
                            }
                        }
                        // we have the main property of the seamless table, now we need info that is not
                        // in the dat file, so seek it from a child
                        if (!schemaFound) {
                            // Distance-to-edge support is decided by the first processed child
                            // alone.
                            supportsDTE = FilterCapabilities.getCapabilities(tableMetadata.getSupportedLanguages()).supportsFilterCapability(DistanceToEdgeFilterCapability.class);
                            // The first processed child's columns become the public columns of the
                            // seamless table, and its indexed columns are reported as indexed.
                            if (publicAttributeDefinitions == null) {
                                publicAttributeDefinitions = tableMetadata.getAttributeDefinitions();
                                for (IAttributeDefinition fakeAttributeDefinition : publicAttributeDefinitions) {
                                    String attributeName = fakeAttributeDefinition.getName();
                                    if (tableMetadata.isIndexed(attributeName)) {
                                        indexedColumns.add(attributeName);
                                    }
                                }
                            }
                            // Point, line, area and text presence are likewise read from the first
                            // processed child's Obj column.
                            if (hasPoints != MVL.TRUE) {
                                hasPoints = tableMetadata.hasPointGeometries("Obj");
                            }
                            if (hasLines != MVL.TRUE) {
                                hasLines = tableMetadata.hasLineGeometries("Obj");
                            }
                            if (hasAreas != MVL.TRUE) {
                                hasAreas = tableMetadata.hasAreaGeometries("Obj");
                            }
                            if (hasTexts != MVL.TRUE) {
                                hasTexts = tableMetadata.hasTextGeometries("Obj");
                            }
                            // A raster first child makes the seamless metadata raster metadata as
                            // well, further down.
                            if (tableMetadata instanceof IRasterTableMetadata) {
                                rasterMetadata = ((IRasterTableMetadata) tableMetadata).getRasterMetadata();
                            }
                            // The flag is set last, so a child that throws part way through leaves
                            // the schema to be taken from the next child.
                            schemaFound = true;
                        }
                    } catch (Exception e) {
                        // if we got here, something went wrong loading the child.  Log it but
                        // continue loading others
                        LOG.info("Exception while loading " + basename + " which is a child table of seamless table " + tableDefinition.getName());
                    }
                }
            } finally {
                cursor.dispose();
            }
        }
        // Reached when the index has no rows or every child failed before a schema was taken.
        if (publicAttributeDefinitions == null) {
            throw new RuntimeException("Unable to get schema for seamless table: " + tableDefinition.getName());
        }
        // The default capabilities are copied into a new unmodifiable map only when
        // distance-to-edge must be added, so the shared default map is left untouched.
        Map<ILanguage, ILanguageCapabilities> languageCapabilities = NativeTableMetadata.DEFAULT_LANGUAGE_CAPABILITIES;
        if (supportsDTE) {
            // add filter language capabilities
            FilterCapabilities filterCapabilities = new FilterCapabilities.Builder(FilterCapabilities.getCapabilities(languageCapabilities))
                    .setDistanceToEdgeFilterCapability(new DistanceToEdgeFilterCapability())
                    .build();
            languageCapabilities = new HashMap<>(languageCapabilities);
            languageCapabilities.put(FilterLanguage.getInstance(), filterCapabilities);
            languageCapabilities = Collections.unmodifiableMap(languageCapabilities);
        }
        // A record total of zero is passed as -1 instead, and the child file list goes into the
        // metadata as well as into the table.
        ITableMetadata seamlessMetadata = new NativeSeamlessTableMetadata(fileTAB.getDescription(),
                                                                          publicAttributeDefinitions,
                                                                          fileTAB.getMetadata(),
                                                                          indexedColumns,
                                                                          numRecords > 0 ? numRecords : -1,
                                                                          bounds,
                                                                          defaultView,
                                                                          hasPoints,
                                                                          hasLines,
                                                                          hasAreas,
                                                                          hasTexts,
                                                                          fileTAB.getDataCharSet(),
                                                                          tableDefinition.isVolatile(),
                                                                          childTableList,
                                                                          languageCapabilities);
        // Wrapping keeps every seamless value and adds the first child's raster metadata.
        if (rasterMetadata != null) {
            // also raster
            seamlessMetadata = new NativeSeamlessRasterTableMetadata(seamlessMetadata, rasterMetadata);
        }
        return new SeamlessTable(tableDefinition,
                                 seamlessMetadata,
                                 dataSource,
                                 childTableList);
    }

    /**
     * Turns the .map default view into an envelope that carries the coordinate system from the
     * file header.
     */
    private static Envelope getDefaultView(MapFile mapFile) {
        MapFileHeader mapFileHeader = mapFile.getMapHeader();
        final CoordSys csys = mapFileHeader.getCoordSys();
        return new Envelope(mapFile.getDefaultView(), SpatialInfo.create(csys));
    }

    /**
     * Turns the .map bounds into an envelope that carries the coordinate system from the file
     * header.
     */
    private static Envelope getBounds(MapFile mapFile) {
        MapFileHeader mapFileHeader = mapFile.getMapHeader();
        final CoordSys csys = mapFileHeader.getCoordSys();
        return new Envelope(mapFile.getBounds(), SpatialInfo.create(csys));
    }

    /**
     * Comparison ignores case, so names such as obj or mi_style are rejected too.
     */
    private static boolean isReservedColumnName(String colName) {
        return colName.equalsIgnoreCase("Obj")
                || colName.equalsIgnoreCase("MI_Style")
                || colName.equalsIgnoreCase("MI_RASTER");
    }

}
