/*
 * Tests two-table spatial joins run through the shared data source's search. The join helper binds
 * aliases a and b to two tables, builds a FilterSearch whose GeometryJoinFilter compares their Obj
 * columns, and hands back the cursor. The pairs and names helpers read that cursor's rows or
 * column names. The cases check every operator's pairs, DISJOINT as the complement of INTERSECTS,
 * how select items map to output columns, which searches the data source declines by returning
 * null, and that disposing a join over writable tables lets a writer in afterwards.
 */
package com.zalberio.midev.dp.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITransactional;
import com.zalberio.midev.dp.Fixtures;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilterCapability;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.KeyFilterCapability;
import com.zalberio.midev.language.misql.TableSpecificationList;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Spatial joins of two tables through NativeDataSource.search with a GeometryJoinFilter "a.Obj OP b.Obj": regions.tab
 * (R1: 0..10 square with a 4..6 hole, R2: 20..30 x 0..10) against pointsin.tab (points and lines inside, across, on the
 * edge of and outside them), indexed.tab and nogeom.tab (one row, no geometry).
 */
class SpatialJoinTest {

    /**
     * A single data source, opened once with a null argument and shared by every test; all joins
     * and the capability check go through it.
     */
    private static final NativeDataSource DATA_SOURCE = NativeDataProvider.getInstance().openDataSource(null);

    // left table, operator, right table, and every pair "left-right" for which "left OPERATOR right" holds by the
    // operator's definition (regions and pointsin have one column, name).
    private static final String[][] OPERATOR_CASES = {
        {"regions", "CONTAINS", "pointsin", "R1-in_r1 R2-in_r2 R2-line_in_r2"},
        {"regions", "CROSSES", "pointsin", "R1-line_across"},
        {"regions", "EQUALS", "pointsin", ""},
        {"regions", "INTERSECTS", "pointsin", "R1-edge_r1 R1-in_r1 R1-line_across R2-in_r2 R2-line_in_r2"},
        {"regions", "INTERSECTS_ENVELOPE", "pointsin", "R1-edge_r1 R1-in_r1 R1-line_across R2-in_r2 R2-line_in_r2"},
        {"regions", "ENVELOPES_INTERSECT", "pointsin", "R1-edge_r1 R1-in_hole R1-in_r1 R1-line_across R2-in_r2 R2-line_in_r2"},
        {"regions", "OVERLAPS", "pointsin", ""},
        {"regions", "TOUCHES", "pointsin", "R1-edge_r1"},
        {"regions", "WITHIN", "pointsin", ""},
        {"pointsin", "CONTAINS", "regions", ""},
        {"pointsin", "CROSSES", "regions", "line_across-R1"},
        {"pointsin", "TOUCHES", "regions", "edge_r1-R1"},
        {"pointsin", "WITHIN", "regions", "in_r1-R1 in_r2-R2 line_in_r2-R2"},
        // the left geometry against the right one's envelope: in_hole lies in R1's envelope, not in R1
        {"pointsin", "INTERSECTS_ENVELOPE", "regions", "edge_r1-R1 in_hole-R1 in_r1-R1 in_r2-R2 line_across-R1 line_in_r2-R2"},
        // in_r2 (25 5) lies on line_in_r2 (22 2 -> 28 8)
        {"pointsin", "CONTAINS", "pointsin", "between-between edge_r1-edge_r1 far-far in_hole-in_hole in_r1-in_r1 in_r2-in_r2 "
            + "line_across-line_across line_in_r2-in_r2 line_in_r2-line_in_r2 line_out-line_out"},
        {"regions", "EQUALS", "regions", "R1-R1 R2-R2"},
        {"regions", "OVERLAPS", "regions", ""},
    };

    /**
     * Opens the fixture {name}.tab through the provider's one-argument openTable; the tests call
     * it again wherever they need a table.
     */
    private static IDataSourceTable open(String name) {
        return NativeDataProvider.getInstance().openTable(Fixtures.file(name + ".tab"));
    }

    /**
     * The table specifications declare aliases a and b, and tableMap binds those aliases to the
     * actual tables. The filter's "a.Obj" and "b.Obj" and every select item must use the same
     * prefixes. The remaining search arguments are passed empty. The caller owns the returned
     * cursor and must dispose it.
     */
    private static ICursor join(IDataSourceTable left, GeometryOperator operator, IDataSourceTable right, String... select) {
        Map<String, IDataSourceTable> tableMap = new HashMap<>();
        tableMap.put("a", left);
        tableMap.put("b", right);
        FilterSearch search = new FilterSearch(select, new GeometryJoinFilter("a.Obj", operator, "b.Obj"), null);
        return DATA_SOURCE.search(search, new TableSpecificationList(List.of("left a", "right b")), List.of(),
            Map.of(), List.of(), tableMap);
    }

    /** The joined rows as sorted "a.name-b.name" pairs. */
    private static List<String> pairs(IDataSourceTable left, GeometryOperator operator, IDataSourceTable right) {
        // Selecting exactly a.name then b.name puts the left name at index 0 and the right name at
        // index 1.
        ICursor cursor = join(left, operator, right, "a.name", "b.name");
        List<String> pairs = new ArrayList<>();
        while (cursor.hasNext()) {
            IFeature feature = cursor.next();
            pairs.add(feature.getString(0) + "-" + feature.getString(1));
        }
        // Dispose before sorting; the cursor is finished once its rows are copied out, and the
        // lock test relies on this release.
        cursor.dispose();
        // The join's row order is not asserted anywhere, so sorting makes the comparison
        // independent of it.
        Collections.sort(pairs);
        return pairs;
    }

    /**
     * Column names in select order, as the cursor reports them after aliases are applied.
     */
    private static List<String> names(ICursor cursor) {
        List<String> names = new ArrayList<>();
        for (IAttributeDefinition definition : cursor.getAttributeDefinitions()) {
            names.add(definition.getName());
        }
        return names;
    }

    @Test
    void joinsRegionsWithTheGeometriesInsideThem() {
        // "AS region" renames the first output column, while the unaliased item keeps its
        // qualified name "b.name".
        ICursor cursor = join(open("regions"), GeometryOperator.CONTAINS, open("pointsin"), "a.name AS region", "b.name");
        assertEquals(List.of("region", "b.name"), names(cursor));
        List<String> rows = new ArrayList<>();
        while (cursor.hasNext()) {
            IFeature feature = cursor.next();
            rows.add(feature.getString(0) + " " + feature.getString(1));
        }
        cursor.dispose();
        // After dispose the cursor reports itself disposed.
        assertTrue(cursor.isDisposed());
        // Only the set of rows is asserted, so sort before comparing.
        Collections.sort(rows);
        assertEquals(List.of("R1 in_r1", "R2 in_r2", "R2 line_in_r2"), rows);
    }

    @Test
    void eachOperatorGivesThePairsOfItsDefinition() {
        for (String[] operatorCase : OPERATOR_CASES) {
            // An empty expectation must become an empty list, because "".split(" ") yields one
            // empty string rather than none. The values are copied into an ArrayList so
            // Collections.sort can reorder them.
            List<String> expected = new ArrayList<>(operatorCase[3].isEmpty() ? List.of() : Arrays.asList(operatorCase[3].split(" ")));
            Collections.sort(expected);
            // The message names the left table, the operator and the right table, so a failure
            // shows which case broke.
            assertEquals(expected, pairs(open(operatorCase[0]), GeometryOperator.valueOf(operatorCase[1]), open(operatorCase[2])),
                String.join(" ", operatorCase[0], operatorCase[1], operatorCase[2]));
        }

        // DISJOINT gives exactly the pairs of all 2 x 9 that do not intersect.
        IDataSourceTable regions = open("regions");
        IDataSourceTable points = open("pointsin");
        List<String> disjoint = pairs(regions, GeometryOperator.DISJOINT, points);
        List<String> intersecting = pairs(regions, GeometryOperator.INTERSECTS, points);
        // regions has 2 rows and pointsin has 9, which gives 18 pairs. INTERSECTS yields 5 of
        // them, leaving 13 for DISJOINT.
        assertEquals(13, disjoint.size());
        assertEquals(18, disjoint.size() + intersecting.size());
        // Together with the size check, this makes DISJOINT exactly the complement of INTERSECTS.
        assertFalse(disjoint.stream().anyMatch(intersecting::contains));

        // A table whose .map holds no geometry block joins as an empty tree, either side.
        IDataSourceTable nogeom = open("nogeom");
        // Even DISJOINT gives nothing here, so nogeom's single row takes no part in the join.
        assertEquals(List.of(), pairs(regions, GeometryOperator.DISJOINT, nogeom));
        assertEquals(List.of(), pairs(nogeom, GeometryOperator.DISJOINT, regions));
        assertEquals(List.of(), pairs(nogeom, GeometryOperator.INTERSECTS, regions));
    }

    @Test
    void mapsTheJoinedColumnsToTheSelectList() {
        // indexed.tab row k: code, val = 1.5 * (k - 1), point (k - 1, (k - 1) mod 3); rows 2, 3, 5, 6, 8, 9 are inside R1.
        ICursor cursor = join(open("regions"), GeometryOperator.CONTAINS, open("indexed"),
            "b.code", "a.name AS region", "b.val", "b.Obj AS g", "a.MI_Style");
        // Aliased items take their alias, and unaliased items keep their qualified text as the
        // column name.
        assertEquals(List.of("b.code", "region", "b.val", "g", "a.MI_Style"), names(cursor));
        List<AttributeType> types = new ArrayList<>();
        for (IAttributeDefinition definition : cursor.getAttributeDefinitions()) {
            // Each output column keeps the data type of its source column: code INTEGER, name
            // STRING, val DOUBLE, Obj FEATURE_GEOMETRY and MI_Style STYLE.
            types.add(definition.getDataType());
        }
        assertEquals(List.of(AttributeType.INTEGER, AttributeType.STRING, AttributeType.DOUBLE, AttributeType.FEATURE_GEOMETRY,
            AttributeType.STYLE), types);
        // Rows are read after the cursor has gone past them: each loads its own row.
        List<IFeature> features = new ArrayList<>();
        // All features are collected before any is read, which checks that a feature stays
        // readable after the cursor has moved on.
        while (cursor.hasNext()) {
            features.add(cursor.next());
        }
        List<String> rows = new ArrayList<>();
        for (IFeature feature : features) {
            // The geometry is looked up by its alias "g", and the value below by its qualified
            // name "b.val".
            IPoint point = (IPoint) feature.getFeatureGeometry("g");
            assertFalse(feature.isNull("a.MI_Style"));
            // For example, k = 8 gives val 1.5 * 7 = 10.5 and point (7, 7 mod 3 = 1), which prints
            // as "1 R1 10.5 (7.0 1.0)".
            rows.add(feature.getValue(0).getInt() + " " + feature.getString(1) + " " + feature.getDouble("b.val")
                + " (" + point.getX() + " " + point.getY() + ")");
        }
        cursor.dispose();
        // Sorted because the join's order is not asserted.
        Collections.sort(rows);
        assertEquals(List.of("1 R1 10.5 (7.0 1.0)", "1 R1 6.0 (4.0 1.0)", "2 R1 1.5 (1.0 1.0)", "3 R1 3.0 (2.0 2.0)",
            "3 R1 7.5 (5.0 2.0)", "4 R1 12.0 (8.0 2.0)"), rows);

        // One column twice around the other table's, named in another case.
        cursor = join(open("regions"), GeometryOperator.TOUCHES, open("pointsin"), "a.name AS n1", "B.NAME", "a.name AS n2");
        // "B.NAME" comes back as "b.name", and the same column appears under two aliases at both
        // ends.
        assertEquals(List.of("n1", "b.name", "n2"), names(cursor));
        // next is called without hasNext because TOUCHES gives exactly one pair, R1-edge_r1.
        IFeature feature = cursor.next();
        assertEquals("R1 edge_r1 R1", feature.getString(0) + " " + feature.getString(1) + " " + feature.getString(2));
        assertFalse(cursor.hasNext());
        cursor.dispose();
    }

    @Test
    void takesOnlyTwoTableGeometryJoins() {
        // The data source adds the geometry-join capability to the capabilities passed in and
        // keeps the key filter capability given to it.
        FilterCapabilities capabilities = DATA_SOURCE.modifyFilterCapabilities(
            new FilterCapabilities.Builder().setKeyFilterCapability(new KeyFilterCapability()).build());
        assertTrue(capabilities.supportsFilterCapability(GeometryJoinFilterCapability.class));
        assertTrue(capabilities.supportsFilterCapability(KeyFilterCapability.class));

        Map<String, IDataSourceTable> tableMap = new HashMap<>();
        tableMap.put("a", open("regions"));
        tableMap.put("b", open("pointsin"));
        String[] select = {"a.name", "b.name"};
        GeometryJoinFilter join = new GeometryJoinFilter("a.Obj", GeometryOperator.INTERSECTS, "b.Obj");
        TableSpecificationList two = new TableSpecificationList(List.of("regions a", "pointsin b"));
        // A search with no filter, one with a key filter, and one that is not a FilterSearch at
        // all: none of them is a geometry join.
        ISearch[] notJoins = {
            new FilterSearch(select, null, null),
            new FilterSearch(select, new KeyFilter(Set.of("1")), null),
            new ISearch() { },
        };
        for (ISearch search : notJoins) {
            // A null cursor means the data source declines the search.
            assertNull(DATA_SOURCE.search(search, two, List.of(), Map.of(), List.of(), tableMap));
        }
        // With a join filter present, one table or three tables are still declined; only exactly
        // two are accepted.
        for (List<String> specifications : List.of(List.of("regions a"), List.of("regions a", "pointsin b", "points c"))) {
            assertNull(DATA_SOURCE.search(new FilterSearch(select, join, null), new TableSpecificationList(specifications),
                List.of(), Map.of(), List.of(), tableMap));
        }
    }

    @Test
    void joinsWritableTablesAndReleasesTheirLocks(@TempDir Path tempDir) {
        // Copies the fixtures into the temp dir, so the writable opens below work on copies.
        File dir = Fixtures.copy("", tempDir);
        // Both open calls use the three-argument openTable with different first flags; the
        // assertion below checks that each yields a WritableNativeTable.
        IDataSourceTable regions = NativeDataProvider.getInstance().openTable(new File(dir, "regions.tab"), false, false);
        IDataSourceTable points = NativeDataProvider.getInstance().openTable(new File(dir, "pointsin.tab"), true, false);
        assertTrue(regions instanceof WritableNativeTable && points instanceof WritableNativeTable);
        // pairs disposes the join cursor before returning.
        assertEquals(List.of("R1-edge_r1"), pairs(regions, GeometryOperator.TOUCHES, points));
        // The join held both tables' read locks until it was disposed; a writer on another thread now gets in.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            // If either table still held a read lock, begin would block and the 10-second
            // preemptive timeout would fail the test.
            for (IDataSourceTable table : List.of(regions, points)) {
                ((ITransactional) table).begin();
                ((ITransactional) table).end();
            }
        });
        // Close both writable tables at the end.
        regions.close();
        points.close();
    }
}
