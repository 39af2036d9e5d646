package com.zalberio.midev.dp.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.Fixtures;
import com.zalberio.midev.dp.tab.map.MapBlockType;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileBlock;
import com.zalberio.midev.dp.tab.map.MapIndexRecord;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.LongKey;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.util.DoubleRect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Envelope searches through the .map R-tree of big.tab (UTM 33N, 3640 rows in many index blocks: a 60 x 60 grid of points
 * 1 km apart from (400000, 5000000), ids 3601-3620 500 m squares, ids 3621-3640 long lines) and of points.tab (long/lat).
 */
class EnvelopeSearchTest {

    /** Coordinates are stored on the .map integer grid, a few millimetres from the values written. */
    private static final double GRID = 0.01;

    private static IDataSourceTable s_big;
    private static IDataSourceTable s_points;
    private static SpatialInfo s_utm;
    private static SpatialInfo s_longLat;

    @BeforeAll
    static void open() {
        s_big = NativeDataProvider.getInstance().openTable(Fixtures.file("big.tab"));
        s_points = NativeDataProvider.getInstance().openTable(Fixtures.file("points.tab"));
        // Both coordinate systems are taken from the tables, so the envelopes below match what the
        // tables hold.
        s_utm = s_big.getMetadata().getEnvelope("Obj").getSpatialInfo();
        s_longLat = s_points.getMetadata().getEnvelope("Obj").getSpatialInfo();
    }

    @AfterAll
    static void close() {
        s_big.close();
        s_points.close();
    }

    @Test
    void envelopeSearchReturnsTheRowsInIt() {
        // Only the grid point (431000, 5041000) = row 41 * 60 + 31 + 1 lies in this square.
        ICursor cursor = s_big.search(new FilterSearch(new String[] {"id", "kind"},
            new EnvelopeFilter("Obj", utm(430100, 5040100, 431900, 5041900)), null));
        try {
            assertEquals("id", cursor.getAttributeDefinitions().get(0).getName());
            assertTrue(cursor.hasNext());
            IFeature feature = cursor.next();
            assertEquals(2492L, key(feature));
            assertEquals("2492", feature.getString(0));
            assertEquals("point", feature.getString(1));
            assertFalse(cursor.hasNext());
        }
        finally {
            cursor.dispose();
        }
    }

    @Test
    void blockAndRowBoundsAreTestedAgainstTheSearchRectangle() {
        // Every row's bounds from a full scan; these are the reference the envelope search must
        // agree with.
        Map<Long, Envelope> bounds = new TreeMap<>();
        ICursor cursor = s_big.search(new FilterSearch(new String[] {"Obj"}, null, null));
        while (cursor.hasNext()) {
            IFeature feature = cursor.next();
            IFeatureGeometry geometry = feature.getFeatureGeometry("Obj");
            bounds.put(key(feature), geometry.getEnvelope());
        }
        cursor.dispose();
        assertEquals(3640, bounds.size());

        List<double[]> rects = new ArrayList<>();
        rects.add(new double[] {0, 0, 1e7, 1e7});                         // holds everything
        rects.add(new double[] {100, 100, 200, 200});                     // far from everything
        rects.add(new double[] {402100, 5020100, 402900, 5020900});       // a gap between rows, inside the index blocks
        rects.add(new double[] {430150, 5025150, 430250, 5025250});       // touches only the corner of square 3611
        rects.add(new double[] {430750, 5025750, 431000, 5026000});       // touches square 3611 and point (431000, 5026000)
        rects.add(new double[] {430000, 5000000, 430000, 5059000});       // zero width: a column of grid points
        rects.add(new double[] {459000, 5059000, 459000, 5059000});       // zero area: the last grid point
        // A fixed seed makes the random rectangles the same on every run.
        Random random = new Random(6);
        for (int i = 0; i < 60; i++) {
            // Corners range 5 km past each side of the grid (400000-459000 and 5000000-5059000),
            // so some rectangles hang over the edge.
            double x = 395000 + random.nextInt(70000);
            double y = 4995000 + random.nextInt(70000);
            rects.add(new double[] {x, y, x + random.nextInt(15000), y + random.nextInt(15000)});
        }
        for (double[] rect : rects) {
            Set<Long> expected = new TreeSet<>();
            for (Map.Entry<Long, Envelope> entry : bounds.entrySet()) {
                Envelope b = entry.getValue();
                // Closed overlap: a touching edge counts, widened by GRID because stored
                // coordinates sit a little off the values written.
                if (b.getLLX() <= rect[2] + GRID && b.getURX() >= rect[0] - GRID
                    && b.getLLY() <= rect[3] + GRID && b.getURY() >= rect[1] - GRID) {
                    expected.add(entry.getKey());
                }
            }
            assertEquals(expected, keys(s_big, utm(rect[0], rect[1], rect[2], rect[3])), Arrays.toString(rect));
        }
        assertEquals(3640, keys(s_big, utm(0, 0, 1e7, 1e7)).size());
        assertEquals(Set.of(3611L), keys(s_big, utm(430150, 5025150, 430250, 5025250)));
        // The point at (431000, 5026000) is row 26 * 60 + 31 + 1 = 1592, touched at the
        // rectangle's corner.
        assertEquals(Set.of(1592L, 3611L), keys(s_big, utm(430750, 5025750, 431000, 5026000)));
        // The last grid point (459000, 5059000) is row 59 * 60 + 59 + 1 = 3600.
        assertEquals(Set.of(3600L), keys(s_big, utm(459000, 5059000, 459000, 5059000)));
        assertTrue(keys(s_big, utm(402100, 5020100, 402900, 5020900)).isEmpty());
    }

    @Test
    void envelopeInAnotherCoordinateSystemIsTransformed() {
        // The UTM square, with 500 m between its sides and the nearest grid points, given in long/lat.
        DoubleRect square = new DoubleRect(410500, 5010500, 420500, 5020500);
        Set<Long> inUtm = keys(s_big, new Envelope(square, s_utm));
        assertEquals(100 + 4 + 3, inUtm.size()); // 10 x 10 grid points, lines 3625-3628, squares 3605-3607
        CoordTransform toLongLat = s_utm.getCoordSys().createCoordTransform(s_longLat.getCoordSys());
        // The transformed envelope must find the same rows; the 500 m margin keeps rounding in the
        // transform from adding or dropping a grid point.
        assertEquals(inUtm, keys(s_big, new Envelope(toLongLat.transform(square), s_longLat)));

        // A long/lat table searched with UTM envelopes: a box around Berlin, and Berlin itself as a zero-area envelope.
        CoordTransform toUtm = s_longLat.getCoordSys().createCoordTransform(s_utm.getCoordSys());
        Envelope berlin = new Envelope(toUtm.transform(new DoubleRect(13.3, 52.4, 13.5, 52.6)), s_utm);
        assertEquals(Set.of(2L), keys(s_points, berlin));
        DirectPosition point = toUtm.transform(new DirectPosition(13.4, 52.52), null);
        assertEquals(Set.of(2L), keys(s_points, new Envelope(point, point, s_utm)));
        // A UTM box far larger than the globe still finds every long/lat row.
        assertEquals(Set.of(1L, 2L, 3L), keys(s_points, utm(-1e7, -1e7, 1e7, 1e7)));
    }

    @Test
    void twoPointLinesAreFoundWhicheverWayTheyAreDrawn() {
        // lines.tab (long/lat): rows 1-4 are two-point lines drawn up-right, up-left, down-right and down-left.
        IDataSourceTable lines = NativeDataProvider.getInstance().openTable(Fixtures.file("lines.tab"));
        try {
            assertEquals(Set.of(1L, 2L, 3L, 4L), keys(lines, new Envelope(new DoubleRect(-1, -1, 8, 2), s_longLat)));
            // A small box on one line's path, away from the other lines, finds that line alone.
            assertEquals(Set.of(2L), keys(lines, new Envelope(new DoubleRect(2.4, 0.4, 2.6, 0.6), s_longLat)));
            assertEquals(Set.of(4L), keys(lines, new Envelope(new DoubleRect(6.4, 0.4, 6.6, 0.6), s_longLat)));
        }
        finally {
            lines.close();
        }
    }

    private static Envelope utm(double x1, double y1, double x2, double y2) {
        return new Envelope(new DoubleRect(x1, y1, x2, y2), s_utm);
    }

    private static Set<Long> keys(IDataSourceTable table, Envelope envelope) {
        Set<Long> keys = new TreeSet<>();
        ICursor cursor = table.search(new FilterSearch(new String[] {"Obj"}, new EnvelopeFilter("Obj", envelope), null));
        try {
            while (cursor.hasNext()) {
                // Each row must come back once, even when it lies in several index blocks.
                assertTrue(keys.add(key(cursor.next())));
            }
        }
        finally {
            cursor.dispose();
        }
        return keys;
    }

    private static long key(IFeature feature) {
        // These tables key their rows by LongKey.
        return ((LongKey) feature.getKey()).getKey();
    }

    @Test
    void aBlockReadAgainStartsAfterItsHeader() throws IOException {
        // The R-tree walkers read an index block into a MapFileBlock, then its records; a node read again (as the
        // nearest search's node does once its soft-held rows are dropped) must start at its first record.
        MapFile mapFile = NativeTableHelper.getMapFile(s_big);
        try {
            long root = mapFile.getMapHeader().getFirstBlockOffset();
            MapFileBlock block = new MapFileBlock(mapFile);
            block.readBlock(root);
            assertEquals(MapBlockType.INDEX, block.getType());
            long first = new MapIndexRecord(block).getBlockOffset();
            // After the first record, 20 more bytes are skipped, which leaves the position at 40.
            block.skipBytes(20);
            assertEquals(40, block.getPos());
            // Reading the same block again must reset the position to 0, not keep reading at 40.
            block.readBlock(root);
            assertEquals(0, block.getPos());
            assertEquals(first, new MapIndexRecord(block).getBlockOffset());
        }
        finally {
            mapFile.close();
        }
    }
}
