/*
 * Checks what opening a table reports before any row is read: columns and their types, row counts,
 * storage type, bounds, coordinate system, geometry counts per kind, header styles, indexes and
 * charsets, as well as legends and style equality. Tables are opened through NativeDataProvider,
 * usually by way of open, and closed in finally blocks. The columns helper turns the attribute
 * definitions into "name TYPE" strings, adding the width for STRING, so that one list comparison
 * checks names, order and types together. One test rewrites a copied header in a temporary folder
 * to check that reserved column names are refused.
 */
package com.zalberio.midev.dp.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.Fixtures;
import com.zalberio.midev.dp.tab.map.styles.Brush;
import com.zalberio.midev.dp.tab.map.styles.EFFSymbol;
import com.zalberio.midev.dp.tab.map.styles.Font;
import com.zalberio.midev.dp.tab.map.styles.Pen;
import com.zalberio.midev.dp.tab.map.styles.StyleFactory;
import com.zalberio.midev.dp.tab.map.styles.Symbol;
import com.zalberio.midev.dp.tab.tab.DBType;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opening a simple table through NativeDataProvider: the metadata read from the .tab, .dat and .map (fixtures described in
 * make-fixtures.sh).
 */
class OpenTableTest {

    /**
     * Tolerance for envelope coordinates read from the .map.
     */
    private static final double EPS = 1e-6;

    private static NativeTable open(String path) {
        // The cast exposes NativeTableMetadata and holds only for tables this provider opens as
        // NativeTable.
        return (NativeTable) NativeDataProvider.getInstance().openTable(Fixtures.file(path));
    }

    private static List<String> columns(IDataSourceTable table) {
        List<String> result = new ArrayList<>();
        for (IAttributeDefinition column : table.getMetadata().getAttributeDefinitions()) {
            // For example "kind STRING(20)" for a text column and "id INTEGER" for any other type.
            result.add(column.getName() + " " + column.getDataType()
                + (column.getDataType() == AttributeType.STRING ? "(" + column.getWidth() + ")" : ""));
        }
        return result;
    }

    private static void assertEnvelope(double llx, double lly, double urx, double ury, Envelope envelope, double eps) {
        assertEquals(llx, envelope.getLLX(), eps);
        assertEquals(lly, envelope.getLLY(), eps);
        assertEquals(urx, envelope.getURX(), eps);
        assertEquals(ury, envelope.getURY(), eps);
    }

    @Test
    void openingATableGivesItsMetadata() {
        NativeTable table = open("geoms.tab");
        try {
            NativeTableMetadata metadata = table.getMetadata();
            // Obj and MI_Style come ahead of the .dat columns.
            assertEquals(List.of("Obj FEATURE_GEOMETRY", "MI_Style STYLE", "id INTEGER", "kind STRING(20)"), columns(table));
            assertEquals(7, metadata.getCount());
            assertEquals(DBType.NATIVE, metadata.getDbType());
            // bounds and default view in the table's long/lat system (GDAL leaves the stored default view at 0,0)
            assertEnvelope(10, 50, 30.003068, 57, metadata.getEnvelope("Obj"), EPS);
            // equivalent rather than equals compares the systems themselves, not the objects that
            // hold them.
            assertTrue(metadata.getEnvelope("Obj").getSpatialInfo().getCoordSys().equivalent(metadata.getCoordSys()));
            assertEnvelope(0, 0, 0, 0, metadata.getDefaultView("Obj"), EPS);
            assertTrue(metadata.getDefaultView("Obj").getSpatialInfo().getCoordSys().equivalent(metadata.getCoordSys()));
            assertTrue(metadata.getCoordSys().isLongLat());
            // the .map header counts: a point, three lines, two regions, a text
            assertEquals(1, metadata.getNumberOfPointGeometries("Obj"));
            assertEquals(3, metadata.getNumberOfLineGeometries("Obj"));
            assertEquals(2, metadata.getNumberOfAreaGeometries("Obj"));
            assertEquals(1, metadata.getNumberOfTextGeometries("Obj"));
            // the styles of the .map header
            assertTrue(metadata.getPens().contains(new Pen(2, Pen.PATTERN_SOLID, Color.BLUE)), "pens " + metadata.getPens());
            assertTrue(metadata.getBrushes().contains(new Brush(Color.GREEN, Color.WHITE, false, Brush.PATTERN_SOLID)));
            assertTrue(metadata.getSymbols().contains(new Symbol((char) 34, 14, Color.RED)));
            assertTrue(metadata.getFonts().contains(new Font("Arial")));
            // geoms.tab has no index on id, while indexed.tab below has one on name and on code.
            assertFalse(metadata.isIndexed("id"));
        } finally {
            table.close();
        }
    }

    @Test
    void indexedColumnsAndCharsetsComeFromTheHeader() {
        NativeTable indexed = open("indexed.tab");
        NativeTable noindex = open("noindex.tab");
        NativeTable latin1 = open("latin1.tab");
        NativeTable nativex = open("nativex/xtable.tab");
        try {
            assertTrue(indexed.getMetadata().isIndexed("name"));
            assertTrue(indexed.getMetadata().isIndexed("code"));
            assertFalse(indexed.getMetadata().isIndexed("val"));
            assertFalse(noindex.getMetadata().isIndexed("name"));
            // A column takes the charset of its table, so NEUTRAL here and WINDOWS_LATIN1 in
            // latin1.tab.
            assertEquals(CharSet.NEUTRAL, indexed.getMetadata().getCharSet("name"));
            assertEquals(CharSet.WINDOWS_LATIN1, latin1.getMetadata().getCharSet("name"));
            assertEquals(CharSet.WINDOWS_LATIN1, latin1.getMetadata().getCharSet());
            // "!charset Neutral" for the header, "Type NATIVEX Charset "UTF-8"" for the data
            assertEquals(CharSet.NEUTRAL, nativex.getMetadata().getCharSet());
            assertEquals(CharSet.UTF_8, nativex.getMetadata().getCharSet("name"));
            assertEquals(DBType.NATIVEX, nativex.getMetadata().getDbType());
            assertEquals(List.of("Obj FEATURE_GEOMETRY", "MI_Style STYLE", "name STRING(10)", "big LONG_INTEGER",
                "small SHORT_INTEGER"), columns(nativex));
        } finally {
            indexed.close();
            noindex.close();
            latin1.close();
            nativex.close();
        }
    }

    @Test
    void aTableWithoutMapIsNotSpatial() {
        NativeTable nomap = open("nomap/nomap.tab");
        NativeTable dbf = open("dbf/cities.tab");
        try {
            assertEquals(List.of("name STRING(10)", "value INTEGER"), columns(nomap));
            assertEquals(3, nomap.getMetadata().getCount());
            // Without a .map there is no envelope or coordinate system, the geometry counts are 0
            // and the style lists are empty.
            assertNull(nomap.getMetadata().getEnvelope("Obj"));
            assertNull(nomap.getMetadata().getCoordSys());
            assertEquals(0, nomap.getMetadata().getNumberOfPointGeometries("Obj"));
            assertTrue(nomap.getMetadata().getPens().isEmpty());
            // With no geometry, the legend has no entries even when a description column is given.
            assertTrue(nomap.getLegendMetadata("name", null).getEntries().isEmpty());

            assertEquals(List.of("NAME STRING(12)", "POP DBASE_DECIMAL", "AREA DBASE_DECIMAL", "FOUNDED DATE",
                "CAPITAL BOOLEAN"), columns(dbf));
            assertEquals(DBType.DBF, dbf.getMetadata().getDbType());
            assertEquals(3, dbf.getMetadata().getCount());
            // DBF storage is reported as read-only.
            assertTrue(dbf.getMetadata().isReadOnly());
        } finally {
            nomap.close();
            dbf.close();
        }
    }

    @Test
    void aColumnWithAReservedNameIsRefused(@TempDir Path dir) throws IOException {
        // Works on a copy in the temporary folder, so rewriting the header leaves the shared
        // fixture untouched.
        File folder = Fixtures.copy("nomap", dir);
        File tab = new File(folder, "nomap.tab");
        // ISO-8859-1 maps each byte to one char, so any non-ASCII bytes survive the read-and-write
        // round trip unchanged.
        String header = Files.readString(tab.toPath(), StandardCharsets.ISO_8859_1);
        // Guards the replace below: if this text were missing, the header would stay unchanged and
        // the refusal checks would prove nothing.
        assertTrue(header.contains("name Char (10)"), header);
        // The lower-case mi_style is refused like the header's own MI_Style spelling.
        for (String reserved : List.of("Obj", "mi_style", "MI_RASTER")) {
            Files.writeString(tab.toPath(), header.replace("name Char (10)", reserved + " Char (10)"),
                StandardCharsets.ISO_8859_1);
            RuntimeException e = assertThrows(RuntimeException.class,
                () -> NativeDataProvider.getInstance().openTable(tab).close(), reserved);
            // String.valueOf keeps a null message from throwing before the check.
            assertTrue(String.valueOf(e.getMessage()).contains("reserved"), e.toString());
        }
        // the same header with an ordinary name opens
        Files.writeString(tab.toPath(), header.replace("name Char (10)", "Objects Char (10)"), StandardCharsets.ISO_8859_1);
        IDataSourceTable table = NativeDataProvider.getInstance().openTable(tab);
        IFeatureIterator rows = table.iterator();
        assertEquals("one", rows.next().getString(0));
        rows.dispose();
        table.close();
    }

    /**
     * Sums the counts per geometry type, since several entries can share a type with different
     * styles.
     */
    private static Map<GeometryType, Integer> legend(LegendMetadata legend) {
        Map<GeometryType, Integer> result = new LinkedHashMap<>();
        for (LegendMetadata.Entry entry : legend.getEntries()) {
            result.merge(entry.getGeometryType(), entry.getCount(), Integer::sum);
        }
        return result;
    }

    @Test
    void legendListsTheDistinctStylesInTheView() {
        // asked through the table type that openTable returns, as a caller holds it
        IDataSourceTable geoms = NativeDataProvider.getInstance().openTable(Fixtures.file("geoms.tab"));
        IDataSourceTable big = NativeDataProvider.getInstance().openTable(Fixtures.file("big.tab"));
        IDataSourceTable points = NativeDataProvider.getInstance().openTable(Fixtures.file("points.tab"));
        try {
            LegendMetadata all = geoms.getLegendMetadata("kind", null);
            assertEquals("kind", all.getDescriptionColumn());
            // geoms.tab gives four entries, one for each geometry type it holds.
            assertEquals(4, all.getEntries().size());
            assertEquals(Map.of(GeometryType.POINT, 1, GeometryType.MULTI_CURVE, 3, GeometryType.MULTI_POLYGON, 2,
                GeometryType.LEGACY_TEXT, 1), legend(all));
            // Lines and region outlines share the same pen, as the header styles of the previous
            // test show.
            Pen pen = new Pen(2, Pen.PATTERN_SOLID, Color.BLUE);
            for (LegendMetadata.Entry entry : all.getEntries()) {
                if (entry.getGeometryType() == GeometryType.MULTI_POLYGON) {
                    assertEquals(StyleFactory.createAreaStyle(pen, new Brush(Color.GREEN, Color.WHITE, false, Brush.PATTERN_SOLID)),
                        entry.getStyle());
                } else if (entry.getGeometryType() == GeometryType.MULTI_CURVE) {
                    assertEquals(StyleFactory.createLineStyle(pen), entry.getStyle());
                }
            }

            // a view over the point and the three lines (x 9.5..12.5, y 49.5..57.5) leaves out the regions and the text
            Envelope view = new Envelope(new DoubleRect(9.5, 49.5, 12.5, 57.5), geoms.getMetadata().getEnvelope("Obj")
                .getSpatialInfo());
            // A null description column and a view in the table's own system; the regions and the
            // text lie outside it.
            assertEquals(Map.of(GeometryType.POINT, 1, GeometryType.MULTI_CURVE, 3), legend(geoms.getLegendMetadata(null, view)));

            // a long/lat view over the projected big.tab: its whole extent, then 50 m around its first point
            CoordTransform toLongLat = big.getMetadata().getEnvelope("Obj").getSpatialInfo().getCoordSys()
                .createCoordTransform(points.getMetadata().getEnvelope("Obj").getSpatialInfo().getCoordSys());
            // The rectangle covers the grid (400000 to 459000) with 1 km to spare and gives every
            // row: 3600 points, 20 lines and 20 squares.
            Envelope whole = new Envelope(toLongLat.transform(new DoubleRect(399000, 4999000, 460000, 5060000)),
                points.getMetadata().getEnvelope("Obj").getSpatialInfo());
            assertEquals(Map.of(GeometryType.POINT, 3600, GeometryType.MULTI_CURVE, 20, GeometryType.MULTI_POLYGON, 20),
                legend(big.getLegendMetadata(null, whole)));
            // The box holds row 1 at (400000, 5000000) alone, since its grid neighbours are 1 km
            // away.
            Envelope corner = new Envelope(toLongLat.transform(new DoubleRect(399950, 4999950, 400050, 5000050)),
                points.getMetadata().getEnvelope("Obj").getSpatialInfo());
            assertEquals(Map.of(GeometryType.POINT, 1), legend(big.getLegendMetadata(null, corner)));
        } finally {
            geoms.close();
            big.close();
            points.close();
        }
    }

    @Test
    void equalStylesAreOneInAHashSet() {
        // hollow pens are equal whatever their width and colour; symbols of the same file, colour, size and style are equal
        assertEquals(1, new HashSet<>(List.of(new Pen(0, Pen.PATTERN_HOLLOW, Color.RED),
            new Pen(3, Pen.PATTERN_HOLLOW, Color.BLUE))).size());
        // Two EFFSymbol objects built separately from the same arguments count as one.
        assertEquals(1, new HashSet<>(List.of(new EFFSymbol("PIN1.BMP", Color.RED, 12, 0),
            new EFFSymbol("PIN1.BMP", Color.RED, 12, 0))).size());
    }
}
