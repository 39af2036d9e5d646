/*
 * Exercises nearest-row searches on big.tab: each test builds a NearestFilter through its builder,
 * wraps it in a FilterSearch with a select list, and reads the cursor that s_big.search returns.
 * The table is opened once before all tests and closed once after them. Every query geometry that
 * point and square build carries s_utm, the spatial info of the table's Obj column, so it is in
 * the table's own system. The search helper collects keys and the "d" column into an
 * insertion-ordered map so that tests can check order. One test opens points.tab itself and closes
 * it in a finally block.
 */
package com.zalberio.midev.dp.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.Fixtures;
import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.LongKey;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.geometry.impl.XYDirectPositionArray;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Nearest searches on tables without a .pgd (so through the .map R-tree): big.tab (UTM 33N, a 60 x 60 grid of points
 * 1 km apart from (400000, 5000000) = rows 1-3600, row = 60 * r + c + 1; 500 m squares; long lines) and points.tab
 * (long/lat).
 */
class NearestSearchTest {

    /** Coordinates are stored on the .map integer grid, a few millimetres from the values written. */
    private static final double GRID = 0.01;

    /**
     * Shared by every test; opened in open() and closed in close(), so no test may close it.
     */
    private static IDataSourceTable s_big;
    /**
     * Spatial info of big.tab's Obj envelope; point and square give it to every query geometry
     * they build.
     */
    private static SpatialInfo s_utm;

    @BeforeAll
    static void open() {
        s_big = NativeDataProvider.getInstance().openTable(Fixtures.file("big.tab"));
        // Needs the table opened on the line before, because the spatial info comes from its
        // metadata.
        s_utm = s_big.getMetadata().getEnvelope("Obj").getSpatialInfo();
    }

    @AfterAll
    static void close() {
        s_big.close();
    }

    @Test
    void nearestSearchReturnsTheNearestRows() {
        // maxCandidates(3) caps the result at three rows; distanceColumn("d") adds a column "d"
        // after the selected ones, as the next assertion checks.
        NearestFilter filter = NearestFilter.newBuilder("Obj", point(410300, 5010400)).maxCandidates(3).distanceColumn("d").build();
        ICursor cursor = s_big.search(new FilterSearch(new String[] {"id"}, filter, null));
        try {
            assertEquals(List.of("id", "d"), names(cursor.getAttributeDefinitions()));
            // Keys follow row = 60 * r + c + 1 with r and c counted in km from the origin:
            // (410000, 5010000) gives r = c = 10, so 611; one km north gives 671; one km east
            // gives 612.
            long[] keys = {611, 671, 612}; // (410000, 5010000), (410000, 5011000), (411000, 5010000)
            // From (410300, 5010400) the distances are hypot(300, 400) = 500, about 670.8 and
            // about 806.2, so the rows come nearest first.
            double[] distances = {500, Math.hypot(300, 600), Math.hypot(700, 400)};
            for (int i = 0; i < keys.length; i++) {
                IFeature feature = cursor.next();
                assertEquals(keys[i], key(feature));
                // The id column holds the row number, so its text equals the key.
                assertEquals(String.valueOf(keys[i]), feature.getString(0));
                // The tolerance is GRID because the stored coordinates sit on the .map grid and
                // not on the exact values.
                assertEquals(distances[i], feature.getDouble("d"), GRID);
            }
            // With a cap of three, exactly three rows come back.
            assertFalse(cursor.hasNext());
        }
        finally {
            // Disposed in finally so the cursor is released even when an assertion fails.
            cursor.dispose();
        }
    }

    @Test
    void candidatesComeInDistanceOrder() {
        // Key to (x, y) of every point row; squares and lines fail the instanceof test and are
        // left out.
        Map<Long, double[]> gridPoints = new HashMap<>();
        ICursor all = s_big.search(new FilterSearch(new String[] {"Obj"}, null, null));
        while (all.hasNext()) {
            IFeature feature = all.next();
            IFeatureGeometry geometry = feature.getFeatureGeometry("Obj");
            if (geometry instanceof Point) {
                gridPoints.put(key(feature), new double[] {((Point) geometry).getX(), ((Point) geometry).getY()});
            }
        }
        all.dispose();
        // 3600 is the 60 x 60 grid.
        assertEquals(3600, gridPoints.size());

        // A fixed seed gives the same three query positions on every run.
        Random random = new Random(6);
        for (int i = 0; i < 3; i++) {
            // x spans 395000 to 465000 and the grid 400000 to 459000, so a query can fall outside
            // the grid as well as inside it.
            double x = 395000 + random.nextDouble() * 70000;
            double y = 4995000 + random.nextDouble() * 70000;
            // No candidate limit: every row, nearest first; the grid points in the order of their own distances.
            Map<Long, Double> found = search(NearestFilter.newBuilder("Obj", point(x, y)).maxCandidates(0).distanceColumn("d"));
            // 3640 is every row: 3600 points plus the 20 squares and 20 lines.
            assertEquals(3640, found.size());
            List<Long> pointOrder = new ArrayList<>();
            // Distances are never negative, so 0 is a valid start; >= lets equal distances follow
            // each other.
            double previous = 0;
            for (Map.Entry<Long, Double> entry : found.entrySet()) {
                assertTrue(entry.getValue() >= previous);
                previous = entry.getValue();
                double[] xy = gridPoints.get(entry.getKey());
                if (xy != null) {
                    // The expected distance uses coordinates read back from the table, which
                    // already carry the grid rounding, so a tolerance of 1e-6 is enough here.
                    assertEquals(Math.hypot(xy[0] - x, xy[1] - y), entry.getValue(), 1e-6);
                    pointOrder.add(entry.getKey());
                }
            }
            List<Long> expected = new ArrayList<>(gridPoints.keySet());
            // The point keys sorted by their own distance to (x, y) must match the order in which
            // the points came out of the search.
            expected.sort(Comparator.comparingDouble(k -> Math.hypot(gridPoints.get(k)[0] - x, gridPoints.get(k)[1] - y)));
            assertEquals(expected, pointOrder);

            // A limit keeps the nearest ones.
            Map<Long, Double> nearest = search(NearestFilter.newBuilder("Obj", point(x, y)).maxCandidates(20).distanceColumn("d"));
            // Distances, not keys, are compared, so rows at equal distance may swap places without
            // failing the test.
            assertEquals(new ArrayList<>(found.values()).subList(0, 20), new ArrayList<>(nearest.values()));
        }
    }

    @Test
    void regionSearchGeometryMeasuresFromItsEdge() {
        // Holds grid point (431000, 5041000); its four neighbours are 500 m from the edge, the diagonal ones 707 m.
        Polygon square = square(430500, 5040500, 431500, 5041500);
        // Entries in returned order, so indexes 0 to 8 are the nine nearest rows.
        List<Map.Entry<Long, Double>> found = new ArrayList<>(
            search(NearestFilter.newBuilder("Obj", square).maxCandidates(9).distanceColumn("d")).entrySet());
        // (431000, 5041000) gives r = 41 and c = 31, so key 60 * 41 + 31 + 1 = 2492; it lies
        // inside the square, so its distance is exactly 0.
        assertEquals(2492L, found.get(0).getKey());
        assertEquals(0.0, found.get(0).getValue(), 0.0);
        // The four edge neighbours, keys 2432, 2491, 2493 and 2552, tie at 500 m, so their order
        // among ranks 1 to 4 is not fixed and only membership is checked.
        for (int i = 1; i < 5; i++) {
            assertTrue(Set.of(2432L, 2491L, 2493L, 2552L).contains(found.get(i).getKey()));
            assertEquals(500, found.get(i).getValue(), GRID);
        }
        // The diagonal neighbours tie at hypot(500, 500), about 707.1 m, and fill ranks 5 to 8.
        for (int i = 5; i < 9; i++) {
            assertTrue(Set.of(2431L, 2433L, 2551L, 2553L).contains(found.get(i).getKey()));
            assertEquals(Math.hypot(500, 500), found.get(i).getValue(), GRID);
        }
    }

    @Test
    void maximumDistanceAndDistanceType() {
        NearestFilter.Builder near = NearestFilter.newBuilder("Obj", point(410300, 5010400)).maxCandidates(0).distanceColumn("d");
        // Rows 611 (500 m) and 671 (671 m) are within 800 m; row 612 is 806 m away. The maximum may be in any unit.
        assertEquals(Set.of(611L, 671L), search(near.maxDistance(new Length(800, LinearUnit.METER))).keySet());
        // The same set from 0.8 km shows that the limit is converted from its unit before it is
        // compared.
        assertEquals(Set.of(611L, 671L), search(near.maxDistance(new Length(0.8, LinearUnit.KILOMETER))).keySet());
        // 400 m is below the nearest distance of 500, so no row qualifies.
        assertTrue(search(near.maxDistance(new Length(400, LinearUnit.METER))).isEmpty());

        // ENVELOPES_INTERSECT: line 3624 (x 408800..409500) is 1259 m away but its envelope only 800 m.
        Map<Long, Double> envelopes = search(near.maxDistance(new Length(800, LinearUnit.METER)).distanceType(DistanceFilterType.ENVELOPES_INTERSECT));
        // containsAll, not equals, because other rows' envelopes may also fall within 800 m; what
        // matters is that row 3624 is kept by its envelope alone.
        assertTrue(envelopes.keySet().containsAll(Set.of(611L, 671L, 3624L)));
        // Row 613 is hypot(1700, 400), about 1746 m away, and a point's envelope is the point
        // itself, so it stays out.
        assertFalse(envelopes.containsKey(613L)); // (412000, 5010000)
        // The reported distance is the geometry's own 1259.3 m, not the 800 m to its envelope.
        assertEquals(1259.3, envelopes.get(3624L), 0.1);

        // ENTIRELY_BEYOND: the nearest rows farther than 60 km.
        Map<Long, Double> beyond = search(near.maxCandidates(3).maxDistance(new Length(60, LinearUnit.KILOMETER)).distanceType(DistanceFilterType.ENTIRELY_BEYOND));
        assertEquals(3, beyond.size());
        // Starting at 60000 forces the first distance past 60 km, and the strict > requires every
        // next one to be larger still.
        double previous = 60000;
        for (double distance : beyond.values()) {
            assertTrue(distance > previous);
            previous = distance;
        }
        // The last of three is under 61 km, so the rows are the nearest ones beyond the limit, not
        // arbitrary far ones.
        assertTrue(previous < 61000);
    }

    @Test
    void distanceIsReturnedInTheUnitAsked() {
        // No grid point lies inside this square; the nearest is row 611 at (410000, 5010000),
        // hypot(200, 200) from the corner (410200, 5010200).
        NearestFilter.Builder near = NearestFilter.newBuilder("Obj", square(410200, 5010200, 410800, 5010700)).maxCandidates(6).distanceColumn("d");
        List<Double> metres = new ArrayList<>(search(near).values());
        // The comparison goes index by index, so the three searches must return rows in the same
        // order.
        List<Double> kilometres = new ArrayList<>(search(near.returnedDistanceUnit(LinearUnit.KILOMETER)).values());
        List<Double> miles = new ArrayList<>(search(near.returnedDistanceUnit(LinearUnit.MILE)).values());
        assertEquals(Math.hypot(200, 200), metres.get(0), GRID);
        for (int i = 0; i < 6; i++) {
            assertEquals(metres.get(i) / 1000, kilometres.get(i), 1e-9);
            // 1609.344 is the number of metres in an international mile.
            assertEquals(metres.get(i) / 1609.344, miles.get(i), 1e-9);
        }

        // A long/lat table measures on the earth: Paris (2.35, 48.85) is 30.6 km from (2, 49), London 318 km, Berlin 893 km.
        IDataSourceTable points = NativeDataProvider.getInstance().openTable(Fixtures.file("points.tab"));
        try {
            SpatialInfo longLat = points.getMetadata().getEnvelope("Obj").getSpatialInfo();
            // In this long/lat system x is the longitude 2 and y the latitude 49.
            NearestFilter filter = NearestFilter.newBuilder("Obj", new Point(longLat, new DirectPosition(2, 49)))
                .maxCandidates(5).distanceColumn("d").returnedDistanceUnit(LinearUnit.KILOMETER).build();
            ICursor cursor = points.search(new FilterSearch(new String[] {"name"}, filter, null));
            // points.tab has three rows, so maxCandidates(5) returns all of them and hasNext is
            // false after the third.
            String[] names = {"Alpha", "Gamma", "Beta"};
            double[] expected = {30.6, 317.8, 893.3};
            for (int i = 0; i < names.length; i++) {
                IFeature feature = cursor.next();
                assertEquals(names[i], feature.getString(0));
                // The tolerance is 0.5 % of the expected value, so about 0.15 km for the first row
                // and about 4.5 km for the last.
                assertEquals(expected[i], feature.getDouble("d"), expected[i] * 0.005);
            }
            assertFalse(cursor.hasNext());
            cursor.dispose();
        }
        finally {
            points.close();
        }
    }

    @Test
    void resultHasTheSelectedColumnsUnderTheirAliases() {
        NearestFilter filter = NearestFilter.newBuilder("Obj", point(410300, 5010400)).maxCandidates(1).distanceColumn("d").build();
        // The geometry the search measures is not returned unless selected.
        assertEquals(List.of("ident", "kind", "d"), columns(new String[] {"id AS ident", "kind"}, filter));
        assertEquals(List.of("MapInfo_ID", "d"), columns(new String[] {"MapInfo_ID"}, filter));
        // "*" expands to every table column in table order, geometry and style first.
        assertEquals(List.of("Obj", "MI_Style", "id", "kind", "d"), columns(new String[] {"*"}, filter));

        // An alias also works without AS, as in "id ident".
        ICursor cursor = s_big.search(new FilterSearch(new String[] {"id ident", "Obj AS g"}, filter, null));
        try {
            assertEquals(List.of("ident", "g", "d"), names(cursor.getAttributeDefinitions()));
            IFeature feature = cursor.next();
            assertEquals("611", feature.getString(0));
            // The geometry is read under its alias g; row 611 lies at x = 410000.
            assertEquals(410000, ((Point) feature.getFeatureGeometry("g")).getX(), GRID);
            assertEquals(500, feature.getDouble("d"), GRID);
            // Once aliased, the column is not known under its table name Obj.
            assertNull(cursor.getAttributeDefinitions().get("Obj"));
        }
        finally {
            cursor.dispose();
        }
    }

    @Test
    void aRowThrowsWhatTheTableRowThrows() {
        // All columns and no distance column: the row is the table's own, read on its first use.
        ICursor cursor = s_big.search(new FilterSearch(new String[] {"*"},
            NearestFilter.newBuilder("Obj", point(410300, 5010400)).maxCandidates(1).build(), null));
        try {
            IFeature feature = cursor.next();
            assertEquals(611L, key(feature));
            // Asking for the missing "d" throws AttributeNotFoundException whose message is the
            // name asked for.
            assertEquals("d", assertThrows(AttributeNotFoundException.class, () -> feature.getDouble("d")).getMessage());
        }
        finally {
            cursor.dispose();
        }
    }

    /** Runs a nearest search on big.tab; the keys with their distance column, in the order returned. */
    private static Map<Long, Double> search(NearestFilter.Builder filter) {
        // Insertion order is the cursor's order, so callers can check ranking through values() and
        // entrySet().
        Map<Long, Double> found = new LinkedHashMap<>();
        // Only id is selected; every caller must set distanceColumn("d") on the builder, or
        // reading "d" below throws.
        ICursor cursor = s_big.search(new FilterSearch(new String[] {"id"}, filter.build(), null));
        try {
            while (cursor.hasNext()) {
                IFeature feature = cursor.next();
                // put returns the earlier value for a key, so assertNull fails if any row comes
                // back twice.
                assertNull(found.put(key(feature), feature.getDouble("d")));
            }
        }
        finally {
            cursor.dispose();
        }
        return found;
    }

    private static List<String> columns(String[] selectList, NearestFilter filter) {
        ICursor cursor = s_big.search(new FilterSearch(selectList, filter, null));
        List<String> names = names(cursor.getAttributeDefinitions());
        // Needs at least one row: the first row's own column count must match the cursor's
        // definitions.
        assertEquals(names.size(), cursor.next().getMetadata().getAttributeDefinitions().size());
        cursor.dispose();
        return names;
    }

    private static List<String> names(AttributeDefinitionCollection definitions) {
        List<String> names = new ArrayList<>();
        // Names in the collection's order, which is the column order of the result.
        definitions.forEach(definition -> names.add(definition.getName()));
        return names;
    }

    private static Point point(double x, double y) {
        return new Point(s_utm, new DirectPosition(x, y));
    }

    private static Polygon square(double x1, double y1, double x2, double y2) {
        // Five corners run (x1, y1), (x2, y1), (x2, y2), (x1, y2) and back to (x1, y1), closing
        // the ring.
        XYDirectPositionArray corners = new XYDirectPositionArray(new double[] {x1, x2, x2, x1, x1}, new double[] {y1, y1, y2, y2, y1}, 5);
        return new Polygon(s_utm, new Ring(s_utm, new LineString(s_utm, corners)));
    }

    private static long key(IFeature feature) {
        // Rows of these tables have LongKey keys; another key type would fail the cast.
        return ((LongKey) feature.getKey()).getKey();
    }
}
