/*
 * Tests tables that join child tables listed in a seamless index file, opened through the native
 * data provider. Each test opens the index, then checks its merged metadata or the rows a search
 * returns. Expected rows are often built by `combined`, which runs the same search on each child
 * table and joins the results. Rows are compared as "key first-column" strings built by `rows`.
 * Tests that delete, overwrite or add files first copy the fixtures into the per-test temporary
 * directory.
 */
package com.zalberio.midev.dp.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IRasterTableMetadata;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.Fixtures;
import com.zalberio.midev.dp.tab.pgd.PGDWriter;
import com.zalberio.midev.dp.tab.pgd.PGDWriterOptions;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.host.RasterTableHandler.TabRasterMetadata;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilterCapability;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.InListFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.raster.core.RasterRegistrationInfo.ControlPoint;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Seamless tables (fixtures seamless/ and raster/): seamless.tab indexes tile1-3.tab, whose rows are t{t}_k with value
 * 10t+k at (t-1+0.25k, 0.25k); the index rectangles are x = t-0.75..t-0.25, y = 0.25..0.75.
 */
class SeamlessTableTest {

    /**
     * Child base names, in the order `combined` visits them. The expected row lists in child order
     * assume the seamless table reads its children in this same order.
     */
    private static final String[] TILES = {"tile1", "tile2", "tile3"};

    /**
     * JUnit supplies a fresh directory for each test. Tests that write `.pgd` files or replace or
     * delete child files work on a copy here, so the shared fixtures stay unchanged for the other
     * tests.
     */
    @TempDir
    Path m_tempDir;

    @Test
    void openGivesTheChildrenSchemaTheSummedCountAndTheIndexBounds() {
        IDataSourceTable table = open(Fixtures.file("seamless/seamless.tab"));
        ITableMetadata metadata = table.getMetadata();
        assertInstanceOf(SeamlessTable.class, table);
        assertInstanceOf(NativeSeamlessTableMetadata.class, metadata);
        assertEquals(List.of("Obj", "MI_Style", "name", "value"), names(metadata.getAttributeDefinitions()));
        assertTrue(metadata.isCountKnown());
        // Three children with three rows each gives 3 × 3 = 9.
        assertEquals(9, metadata.getCount());
        // The union of the index rectangles: t = 1 gives llx 0.75 − 0.75 + 0.25 = 0.25, and t = 3
        // gives urx 3 − 0.25 = 2.75, with y 0.25..0.75 for every child.
        Envelope bounds = metadata.getEnvelope("Obj");
        assertEquals(List.of(0.25, 0.25, 2.75, 0.75),
            List.of(bounds.getLLX(), bounds.getLLY(), bounds.getURX(), bounds.getURY()));
        // The fixture children hold only points, so only the point kind is TRUE.
        assertEquals(MVL.TRUE, metadata.hasPointGeometries("Obj"));
        assertEquals(MVL.FALSE, metadata.hasLineGeometries("Obj"));
        assertEquals(MVL.FALSE, metadata.hasAreaGeometries("Obj"));
        assertEquals(MVL.FALSE, metadata.hasTextGeometries("Obj"));
        assertFalse(metadata.isIndexed("name"));
        // No child has a .pgd yet, so distance to edge is not offered.
        assertFalse(supportsDistanceToEdge(metadata));
        table.close();
    }

    @Test
    void searchesGiveWhatTheSameSearchGivesOnTheChildrenCombined() {
        IDataSourceTable table = open(Fixtures.file("seamless/seamless.tab"));
        // A search with columns but no filter returns every row, keyed "tileN:id", with tiles in
        // index order and rows in each child's own order.
        assertEquals(List.of("tile1:1 t1_1", "tile1:2 t1_2", "tile1:3 t1_3", "tile2:1 t2_1", "tile2:2 t2_2", "tile2:3 t2_3",
            "tile3:1 t3_1", "tile3:2 t3_2", "tile3:3 t3_3"), rows(table.search(new FilterSearch(new String[] {"name"}))));

        // Worked cases. value ≥ 22 keeps values 10t+k of 22, 23, 31, 32 and 33. t9_9 matches no
        // row. In "t_\_2" the bare `_` is any one character and `\_` is a literal underscore, so
        // it matches tN_2. For the envelope, only k = 2 has y = 0.5 inside 0.4..0.6, and its x is
        // t − 0.5 = 0.5, 1.5 or 2.5; 2.5 lies past 2.3.
        List<IFilter> filters = List.of(
            new AttributeFilter("value", ComparisonOperator.GREATER_THAN_EQUAL_TO, integer(22)),
            new InListFilter("name", List.of(string("t1_2"), string("t3_1"), string("t9_9"))),
            new LikeFilter("name", string("t_\\_2"), '\\'),
            new EnvelopeFilter("Obj", envelope(table, 0.4, 0.4, 2.3, 0.6)));
        List<List<String>> expected = List.of(
            List.of("tile2:2 t2_2", "tile2:3 t2_3", "tile3:1 t3_1", "tile3:2 t3_2", "tile3:3 t3_3"),
            List.of("tile1:2 t1_2", "tile3:1 t3_1"),
            List.of("tile1:2 t1_2", "tile2:2 t2_2", "tile3:2 t3_2"),
            List.of("tile1:2 t1_2", "tile2:2 t2_2"));
        for (int i = 0; i < filters.size(); i++) {
            FilterSearch search = new FilterSearch(new String[] {"name", "value"}, filters.get(i), null);
            // The filter's class name labels a failing assertion, so a mismatch shows which filter
            // went wrong.
            assertEquals(expected.get(i), rows(table.search(search)), filters.get(i).getClass().getSimpleName());
            // Running the search a second time on the same table also checks that a repeated
            // search gives the same rows as running it on the children one by one.
            assertEquals(combined(Fixtures.file("seamless"), search, null, f -> ""), rows(table.search(search)));
        }

        // An aliased column is named by its alias in the cursor's columns, as in the rows and in a child's cursor.
        FilterSearch aliased = new FilterSearch(new String[] {"name n", "value"},
            new AttributeFilter("value", ComparisonOperator.LESS_THAN, integer(12)), null);
        // "name n" selects column name under the alias n; value < 12 keeps only t1_1.
        ICursor cursor = table.search(aliased);
        ICursor childCursor = open(Fixtures.file("seamless/tile1.tab")).search(aliased);
        assertEquals(List.of("n", "value"), names(cursor.getAttributeDefinitions()));
        assertEquals(names(childCursor.getAttributeDefinitions()), names(cursor.getAttributeDefinitions()));
        // The row's own metadata must also use the alias, not only the cursor's column list.
        assertEquals(names(cursor.getAttributeDefinitions()), names(cursor.next().getMetadata().getAttributeDefinitions()));
        cursor.dispose();
        childCursor.dispose();
        table.close();
    }

    @Test
    void pgdBuilderWritesAPgdForEveryChildAndDistanceToEdgeThenRunsAcrossThem() {
        // `PGDWriter` writes files next to the tables, so it works on a copy in the temporary
        // directory.
        File dir = Fixtures.copy("seamless", m_tempDir);
        File seamless = new File(dir, "seamless.tab");
        // PGDBuilder -f seamless.tab -p 2 runs this.
        new PGDWriter(seamless, new PGDWriterOptions(2)).write();
        // Each child must get a non-empty `.pgd`.
        for (String tile : TILES) {
            assertTrue(new File(dir, tile + ".pgd").length() > 0, tile);
        }
        // No `.pgd` is written for the index table itself.
        assertFalse(new File(dir, "seamless.pgd").exists());

        IDataSourceTable table = open(seamless);
        // Once each child has a `.pgd`, the seamless metadata offers the distance-to-edge
        // capability that the first test saw missing.
        assertTrue(supportsDistanceToEdge(table.getMetadata()));
        // "dist" and "within" name the result columns the filter fills. maxCandidates(5) keeps the
        // five nearest rows over all children.
        DistanceToEdgeFilter filter = DistanceToEdgeFilter.newBuilder("Obj", point(table, 0.9, 0.75), "dist",
            LinearUnit.METER, "within").maxCandidates(5).build();
        FilterSearch search = new FilterSearch(new String[] {"name"}, filter, null);
        Function<IFeature, String> distance = f -> String.format(" %.3f %b", f.getDouble("dist"), f.getBoolean("within"));
        List<String> rows = rows(table.search(search), distance);
        // Keys such as "tile1:3" take seven characters, so the space at index 7 is skipped.
        // `indexOf(' ', 8)` finds the space after the name, which trims "tile1:3 t1_3 0.123 true"
        // to "tile1:3 t1_3".
        assertEquals(List.of("tile1:3 t1_3", "tile1:2 t1_2", "tile2:1 t2_1", "tile2:2 t2_2", "tile1:1 t1_1"),
            rows.stream().map(r -> r.substring(0, r.indexOf(' ', 8))).toList());
        // The five rows must match, including their distance and within text, the first five rows
        // of all children merged and sorted by dist.
        assertEquals(combined(dir, search, "dist", distance).subList(0, 5), rows);
        table.close();
    }

    @Test
    void anEnvelopeSearchesOnlyTheChildrenWhoseIndexBoundsMeetIt() throws IOException {
        IDataSourceTable table = open(Fixtures.file("seamless/seamless.tab"));
        // Meets no child rectangle: no rows, but the selected columns.
        ICursor none = table.search(new FilterSearch(new String[] {"value"},
            new EnvelopeFilter("Obj", envelope(table, 0.8, 0, 1.2, 1)), null));
        assertFalse(none.hasNext());
        // Even with no child searched, the cursor still reports the selected columns.
        assertEquals(List.of("value"), names(none.getAttributeDefinitions()));
        table.close();

        // tile3 now holds tile2's rows (x 1.25..1.75) but keeps its index rectangle x 2.25..2.75.
        File dir = Fixtures.copy("seamless", m_tempDir);
        // Overwriting all four tile3 files with tile2's gives tile3 tile2's rows, while
        // seamless.tab still gives tile3 the rectangle x 2.25..2.75.
        for (String extension : List.of(".tab", ".dat", ".map", ".id")) {
            Files.copy(new File(dir, "tile2" + extension).toPath(), new File(dir, "tile3" + extension).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        }
        table = open(new File(dir, "seamless.tab"));
        FilterSearch search = new FilterSearch(new String[] {"name"},
            new EnvelopeFilter("Obj", envelope(table, 1.2, 0, 1.8, 1)), null);
        // x 1.2..1.8 meets only tile2's rectangle, so tile3 is not searched even though it now
        // holds matching rows.
        assertEquals(List.of("tile2:1 t2_1", "tile2:2 t2_2", "tile2:3 t2_3"), rows(table.search(search)));
        // The same filter run on each child directly finds six rows (tile2 and its copy in tile3).
        // This shows the seamless table picks children by index rectangle, not by their data.
        assertEquals(6, combined(dir, search, null, f -> "").size());
        table.close();
    }

    @Test
    void keysNameTheChildAndAreRoutedToIt() {
        IDataSourceTable table = open(Fixtures.file("seamless/seamless.tab"));
        // tile9:1 names no child and tile1:7 names no row, so neither yields anything. The order
        // of a key search is not checked, so both sides are compared as sorted sets.
        KeyFilter filter = new KeyFilter(Set.of("tile2:3", "tile1:1", "tile3:2", "tile2:1", "tile9:1", "tile1:7"));
        assertEquals(new TreeSet<>(List.of("tile1:1 t1_1", "tile2:1 t2_1", "tile2:3 t2_3", "tile3:2 t3_2")),
            new TreeSet<>(rows(table.search(new FilterSearch(new String[] {"name"}, filter, null)))));
        // A key from a row read back finds that row again.
        ICursor cursor = table.search(new FilterSearch(new String[] {"name"},
            new EnvelopeFilter("Obj", envelope(table, 2.4, 0, 2.6, 1)), null));
        String key = cursor.next().getKey().toString();
        cursor.dispose();
        assertEquals(List.of("tile3:2 t3_2"),
            rows(table.search(new FilterSearch(new String[] {"name"}, new KeyFilter(Set.of(key)), null))));
        table.close();
    }

    @Test
    void nearestInterleavesTheChildrenInDistanceOrder() {
        IDataSourceTable table = open(Fixtures.file("seamless/seamless.tab"));
        Point from = point(table, 0.9, 0.75);
        Function<IFeature, String> distance = f -> String.format(" %.3f", f.getDouble("d"));
        // 20 candidates is more than the 9 rows, so every row comes back, nearest first, with its
        // distance in column "d".
        FilterSearch all = nearest(NearestFilter.newBuilder("Obj", from).maxCandidates(20).distanceColumn("d"));
        List<String> rows = rows(table.search(all), distance);
        // Rows from different children interleave: tile2:1 comes between tile1's rows because the
        // search orders by distance across the whole table.
        assertEquals(List.of("tile1:3", "tile1:2", "tile2:1", "tile2:2", "tile1:1", "tile2:3", "tile3:1", "tile3:2", "tile3:3"),
            rows.stream().map(r -> r.substring(0, 7)).toList());
        // `combined` sorts all children's rows by "d", and its stable sort keeps child order for
        // equal distances.
        assertEquals(combined(Fixtures.file("seamless"), all, "d", distance), rows);

        // Fewer candidates, a maximum distance (t2_1 is 67.6 km away, t2_2 72.3 km) and "entirely beyond" it.
        assertEquals(rows.subList(0, 4),
            rows(table.search(nearest(NearestFilter.newBuilder("Obj", from).maxCandidates(4).distanceColumn("d"))), distance));
        Length maxDistance = new Length(70, LinearUnit.KILOMETER);
        // Within 70 km keeps t1_3, t1_2 and t2_1 (67.6 km). t2_2 at 72.3 km is cut off, leaving
        // three rows even though 20 candidates are allowed.
        assertEquals(rows.subList(0, 3), rows(table.search(nearest(NearestFilter.newBuilder("Obj", from).maxCandidates(20)
            .distanceColumn("d").maxDistance(maxDistance))), distance));
        // Entirely beyond 70 km, the two nearest rows are those at positions 3 and 4 of the full
        // order: t2_2 and then t1_1.
        assertEquals(rows.subList(3, 5), rows(table.search(nearest(NearestFilter.newBuilder("Obj", from).maxCandidates(2)
            .distanceColumn("d").maxDistance(maxDistance).distanceType(DistanceFilterType.ENTIRELY_BEYOND))), distance));

        // Without a distance column the one used for ordering is not returned: the columns are a child's.
        FilterSearch noDistance = nearest(NearestFilter.newBuilder("Obj", from).maxCandidates(2));
        ICursor cursor = table.search(noDistance);
        ICursor childCursor = open(Fixtures.file("seamless/tile1.tab")).search(noDistance);
        assertEquals(names(childCursor.getAttributeDefinitions()), names(cursor.getAttributeDefinitions()));
        childCursor.dispose();
        // The cursor stays open until `rows` has drained it; `rows` then disposes it, which the
        // next assertion checks.
        assertFalse(cursor.isDisposed());
        assertEquals(List.of("tile1:3 t1_3", "tile1:2 t1_2"), rows(cursor));
        assertTrue(cursor.isDisposed());
        table.close();
    }

    @Test
    void aChildThatFailsToOpenIsSkippedAndWithNoChildTheTableDoesNotOpen() {
        File dir = Fixtures.copy("seamless", m_tempDir);
        // Without its `.dat`, tile2 fails to open, and the seamless table goes on with the other
        // children.
        assertTrue(new File(dir, "tile2.dat").delete());
        IDataSourceTable table = open(new File(dir, "seamless.tab"));
        // Only tile1 and tile3 count, giving 2 × 3 = 6.
        assertEquals(6, table.getMetadata().getCount());
        assertEquals(List.of("Obj", "MI_Style", "name", "value"), names(table.getMetadata().getAttributeDefinitions()));
        assertEquals(List.of("tile1:1 t1_1", "tile1:2 t1_2", "tile1:3 t1_3", "tile3:1 t3_1", "tile3:2 t3_2", "tile3:3 t3_3"),
            rows(table.search(new FilterSearch(new String[] {"name"}))));
        // Filtered searches also skip the missing child: value 31 is found in tile3.
        assertEquals(List.of("tile3:1 t3_1"), rows(table.search(new FilterSearch(new String[] {"name"},
            new AttributeFilter("value", ComparisonOperator.EQUAL, integer(31)), null))));
        table.close();

        // With all three `.dat` files gone, no child can supply a schema. The open fails with a
        // message that names the table by its base name.
        assertTrue(new File(dir, "tile1.dat").delete() && new File(dir, "tile3.dat").delete());
        RuntimeException e = assertThrows(RuntimeException.class, () -> open(new File(dir, "seamless.tab")));
        assertEquals("Unable to get schema for seamless table: seamless", e.getMessage());
    }

    @Test
    void indexedColumnsComeFromTheFirstChildAndGeometryKindsFromAllChildren() throws IOException {
        // tile1 becomes indexed.tab (12 points, name and code indexed), tile3 becomes geoms.tab (lines, regions, text).
        File dir = Fixtures.copy("seamless", m_tempDir);
        // tile1 takes the indexed fixture, including its `.ind`; tile3 takes the geoms fixture.
        // Only tile2 keeps its fixture rows.
        for (String extension : List.of(".tab", ".dat", ".map", ".id", ".ind")) {
            Files.copy(Fixtures.file("indexed" + extension).toPath(), new File(dir, "tile1" + extension).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        }
        for (String extension : List.of(".tab", ".dat", ".map", ".id")) {
            Files.copy(Fixtures.file("geoms" + extension).toPath(), new File(dir, "tile3" + extension).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        }
        ITableMetadata metadata = open(new File(dir, "seamless.tab")).getMetadata();
        // The seamless schema matches the indexed fixture now standing first.
        assertEquals(List.of("Obj", "MI_Style", "name", "code", "val"), names(metadata.getAttributeDefinitions()));
        // Counts are summed over the children: 12 from indexed, 3 from tile2 and 7 from geoms.
        assertEquals(12 + 3 + 7, metadata.getCount());
        // Index flags are read from the first child only, so name and code are indexed and val is
        // not.
        assertEquals(List.of(true, true, false),
            List.of(metadata.isIndexed("name"), metadata.isIndexed("code"), metadata.isIndexed("val")));
        // Geometry kinds join over all children: points come from tile1 and tile2, and lines,
        // regions and text come from tile3.
        assertEquals(List.of(MVL.TRUE, MVL.TRUE, MVL.TRUE, MVL.TRUE), List.of(metadata.hasPointGeometries("Obj"),
            metadata.hasLineGeometries("Obj"), metadata.hasAreaGeometries("Obj"), metadata.hasTextGeometries("Obj")));
    }

    @Test
    void aSeamlessTableOfRastersOpensWithTheFirstRasterMetadata() {
        IDataSourceTable table = open(Fixtures.file("raster/rasters.tab"));
        ITableMetadata metadata = table.getMetadata();
        assertInstanceOf(NativeSeamlessRasterTableMetadata.class, metadata);
        // Raster children supply no attribute columns.
        assertEquals(0, metadata.getAttributeDefinitions().size());
        Envelope bounds = metadata.getEnvelope("Obj");
        assertEquals(List.of(0.0, 0.0, 2.0, 1.0),
            List.of(bounds.getLLX(), bounds.getLLY(), bounds.getURX(), bounds.getURY()));
        TabRasterMetadata raster =
            assertInstanceOf(TabRasterMetadata.class, ((IRasterTableMetadata) metadata).getRasterMetadata());
        // The raster metadata is the first child's, so it points at r1.tif.
        assertEquals(Fixtures.file("raster/r1.tif"), raster.getRasterFile());
        assertTrue(raster.getCoordSys().isLongLat());
        List<String> points = new ArrayList<>();
        for (ControlPoint point : raster.getRegistrationInfo().getControlPoints()) {
            points.add(point.getWorldX() + "," + point.getWorldY() + " " + point.getPixelX() + "," + point.getPixelY());
        }
        // Each control point reads "worldX,worldY pixelX,pixelY": world (1,1) maps to pixel (4,0),
        // and world (0,0) maps to pixel (0,4).
        assertEquals(List.of("0.0,1.0 0.0,0.0", "1.0,1.0 4.0,0.0", "0.0,0.0 0.0,4.0"), points);
        // Raster children have no rows.
        assertFalse(metadata.isCountKnown());
        assertFalse(table.search(FilterSearch.searchALL()).hasNext());
        table.close();
    }

    /**
     * The provider picks the table kind from the file, which the tests confirm with
     * `assertInstanceOf` on the result.
     */
    private static IDataSourceTable open(File file) {
        return NativeDataProvider.getInstance().openTable(file);
    }

    /** The rows the same search gives on each child, keyed "tileN:key", in child order or nearest first by distanceColumn. */
    private static List<String> combined(File dir, FilterSearch search, String distanceColumn, Function<IFeature, String> more) {
        List<IFeature> features = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        for (String tile : TILES) {
            IDataSourceTable child = open(new File(dir, tile + ".tab"));
            ICursor cursor = child.search(search);
            while (cursor.hasNext()) {
                IFeature feature = cursor.next().getCopy();
                features.add(feature);
                rows.add(tile + ":" + feature.getKey() + " " + feature.getString(0) + more.apply(feature));
            }
            cursor.dispose();
            child.close();
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < features.size(); i++) {
            order.add(i);
        }
        if (distanceColumn != null) {
            order.sort(Comparator.comparingDouble(i -> features.get(i).getDouble(distanceColumn)));
        }
        return order.stream().map(rows::get).toList();
    }

    private static List<String> rows(ICursor cursor) {
        return rows(cursor, f -> "");
    }

    /** "key first-column" plus more, for every row; the cursor is disposed. */
    private static List<String> rows(ICursor cursor, Function<IFeature, String> more) {
        List<String> rows = new ArrayList<>();
        while (cursor.hasNext()) {
            IFeature feature = cursor.next();
            rows.add(feature.getKey() + " " + feature.getString(0) + more.apply(feature));
        }
        cursor.dispose();
        return rows;
    }

    /**
     * Collects names in iteration order, so column order is part of every comparison.
     */
    private static List<String> names(Iterable<IAttributeDefinition> definitions) {
        List<String> names = new ArrayList<>();
        definitions.forEach(definition -> names.add(definition.getName()));
        return names;
    }

    /**
     * The filter capabilities are built from the metadata's supported languages; they say whether
     * distance-to-edge filters can run on the table.
     */
    private static boolean supportsDistanceToEdge(ITableMetadata metadata) {
        return FilterCapabilities.getCapabilities(metadata.getSupportedLanguages())
            .supportsFilterCapability(DistanceToEdgeFilterCapability.class);
    }

    /**
     * Selects name and value, so `rows` shows the name and the nearest filter adds its own
     * distance column when one is named.
     */
    private static FilterSearch nearest(NearestFilter.Builder filter) {
        return new FilterSearch(new String[] {"name", "value"}, filter.build(), null);
    }

    /**
     * Geometries built from the table's envelope share its spatial info, so searches use the
     * table's own coordinate system.
     */
    private static SpatialInfo spatialInfo(IDataSourceTable table) {
        return table.getMetadata().getEnvelope("Obj").getSpatialInfo();
    }

    /**
     * (x1, y1) is passed as the lower-left corner and (x2, y2) as the upper-right; every caller
     * here gives x1 < x2 and y1 < y2.
     */
    private static Envelope envelope(IDataSourceTable table, double x1, double y1, double x2, double y2) {
        return new Envelope(new DirectPosition(x1, y1), new DirectPosition(x2, y2), spatialInfo(table));
    }

    private static Point point(IDataSourceTable table, double x, double y) {
        return new Point(spatialInfo(table), new DirectPosition(x, y));
    }

    /**
     * Wraps a string as the `AllType` operand that the filters compare with.
     */
    private static AllType string(String value) {
        AllType type = new AllType();
        type.setString(value);
        return type;
    }

    /**
     * Wraps an int as the `AllType` operand used in the value comparisons.
     */
    private static AllType integer(int value) {
        AllType type = new AllType();
        type.setInt(value);
        return type;
    }
}
