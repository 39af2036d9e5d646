package com.zalberio.midev.dp.tab.pgd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.Fixtures;
import com.zalberio.midev.dp.tab.NativeDataProvider;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.LongKey;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilterCapability;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writing prepared geometry files (.pgd) with PGDWriter, as PGDBuilder runs it, and reading them
 * back through distance-to-edge and nearest searches on the tables.
 */
class PGDWriterTest {

    /** Mean earth radius, for a rough check that a distance is the great-circle one in metres. */
    private static final double EARTH_RADIUS = 6371008.8;

    @TempDir
    Path tempDir;

    /** One row of a search: its key, distance in metres, whether it contains the point, and the nearest point. */
    private record Hit(long key, double distance, boolean within, DirectPosition point) {
    }

    @Test
    void writesPgdThatDistanceToEdgeSearchReads() throws IOException {
        // Fixtures.copy gives a fresh copy of the fixture tables in the temporary folder, so every
        // test writes its own .pgd files.
        File tab = new File(Fixtures.copy("", tempDir), "regions.tab");
        new PGDWriter(tab, new PGDWriterOptions(2)).write();

        File dir = tab.getParentFile();
        // The .pgd goes beside the .tab under the same base name. After a successful write, no
        // _tmp companion remains.
        assertTrue(new File(dir, "regions.pgd").isFile());
        assertFalse(new File(dir, "regions.pgd_tmp").exists());

        try (IDataSourceTable table = NativeDataProvider.getInstance().openTable(tab)) {
            assertTrue(FilterCapabilities.getCapabilities(table.getMetadata().getSupportedLanguages())
                .supportsFilterCapability(DistanceToEdgeFilterCapability.class));
            // (5.2 5) lies in R1's hole: R1 does not contain it, and its nearest edge is the hole's
            // side x = 6, whose great circle (a meridian) it meets at atan(tan 5 / cos 0.8) degrees.
            List<Hit> hits = distanceToEdge(table, 5.2, 5, 10, null);
            // Rows come nearest first. Only two rows come back, even though 10 candidates were
            // allowed.
            assertEquals(List.of(1L, 2L), keys(hits));
            assertFalse(hits.get(0).within());
            // The expected latitude is about 5.0005, not 5. With the 2e-6 degree tolerance of
            // assertNearest, a nearest point on the parallel or on a straight grid line would
            // fail.
            assertNearest(table, 5.2, 5, hits.get(0), 6, Math.toDegrees(Math.atan(Math.tan(Math.toRadians(5)) / Math.cos(Math.toRadians(0.8)))));
        }
    }

    @Test
    void distancesAreToGreatCircleEdgesInsideAndOutside() throws IOException {
        File dir = Fixtures.copy("", tempDir);
        File tab = new File(dir, "regions.tab");
        new PGDWriter(tab).write();

        try (IDataSourceTable table = NativeDataProvider.getInstance().openTable(tab)) {
            // Inside R1, 1.5 degrees from its west side (the meridian 0) and 2.5 from the hole.
            Hit inside = distanceToEdge(table, 1.5, 5, 1, null).get(0);
            assertEquals(1L, inside.key());
            assertTrue(inside.within());
            // The foot here lies at about 5.0017, which is 0.0017 degrees north of the search
            // latitude.
            assertNearest(table, 1.5, 5, inside, 0, Math.toDegrees(Math.atan(Math.tan(Math.toRadians(5)) / Math.cos(Math.toRadians(1.5)))));

            // Above R2: its north side from (20 10) to (30 10) is a great circle arc, which bulges
            // north to atan(tan 10 / cos 5) at its middle, nearer than the parallel 10.
            Hit above = distanceToEdge(table, 25, 12, 1, null).get(0);
            assertEquals(2L, above.key());
            assertFalse(above.within());
            // This is about 10.037 degrees: the arc's middle is some 4 km north of the parallel
            // 10.
            assertNearest(table, 25, 12, above, 25, Math.toDegrees(Math.atan(Math.tan(Math.toRadians(10)) / Math.cos(Math.toRadians(5)))));

            // Beyond R2's north-east corner the nearest point is the corner itself.
            Hit corner = distanceToEdge(table, 32, 12, 1, null).get(0);
            assertNearest(table, 32, 12, corner, 30, 10);

            // Between the two: R2's west side is 4 degrees away, R1's east side 6, nearest first.
            List<Hit> between = distanceToEdge(table, 16, 5, 10, null);
            // R2 comes first because it is the nearer one, not because of its key.
            assertEquals(List.of(2L, 1L), keys(between));
            assertTrue(between.get(0).distance() < between.get(1).distance());
            // A maximum distance of 500 km keeps only R2; a maximum of 0 only what contains the point.
            assertEquals(List.of(2L), keys(distanceToEdge(table, 16, 5, 10, new Length(500, LinearUnit.KILOMETER))));
            assertEquals(List.of(), keys(distanceToEdge(table, 16, 5, 10, new Length(0, LinearUnit.METER))));
            // R1 passes a maximum of 0 even though its edge is some 166 km away, because R1
            // contains the point.
            assertEquals(List.of(1L), keys(distanceToEdge(table, 1.5, 5, 10, new Length(0, LinearUnit.METER))));
        }

        // dense.tab is R1 with its sides cut into many edges, so its .pgd tree has index levels
        // above the leaves: the same searches give the same nearest points and distances.
        File dense = new File(dir, "dense.tab");
        // regions.pgd was written above and serves as the reference here, so the two files are
        // compared and no hand-computed values are used.
        new PGDWriter(dense).write();
        try (IDataSourceTable table = NativeDataProvider.getInstance().openTable(dense);
                IDataSourceTable regions = NativeDataProvider.getInstance().openTable(tab)) {
            // The points lie in R1's hole, inside R1, east of R1 and west of R1.
            for (double[] p : new double[][] {{5.2, 5}, {1.5, 5}, {12, 5}, {-1, 5}}) {
                Hit expected = distanceToEdge(regions, p[0], p[1], 1, null).get(0);
                Hit hit = distanceToEdge(table, p[0], p[1], 1, null).get(0);
                assertEquals(expected.within(), hit.within());
                assertEquals(expected.distance(), hit.distance(), 0.2);
            }
        }
    }

    @Test
    void headerAndKeyRecordsLocateEachRowsGeometry() throws IOException {
        // types.tab: row 1 POINT (1 2), row 2 no geometry, row 3 deleted, row 4 POINT (5 6).
        File tab = new File(Fixtures.copy("", tempDir), "types.tab");
        new PGDWriter(tab).write();

        // The whole file is read, and the header fields are located by byte position. The int at 0
        // is the file version, and the long at 4 is the offset of the first key record.
        ByteBuffer pgd = ByteBuffer.wrap(Files.readAllBytes(new File(tab.getParentFile(), "types.pgd").toPath()));
        assertEquals(PGEdgeDataWriter.CURRENT_FILE_VERSION, pgd.getInt(0));
        long firstKeyRecord = pgd.getLong(4);
        // One 12-byte record (geometry offset, first read size) per key from 0 to the last row
        // with a geometry; keys without one have a zeroed record.
        assertEquals(pgd.capacity(), firstKeyRecord + 5 * PGEdgeDataWriter.KEY_RECORD_SIZE);
        long[] offsets = new long[5];
        for (int key = 0; key < 5; key++) {
            // The int cast holds only because this fixture file is small.
            offsets[key] = pgd.getLong((int) firstKeyRecord + key * PGEdgeDataWriter.KEY_RECORD_SIZE);
            int firstReadSize = pgd.getInt((int) firstKeyRecord + key * PGEdgeDataWriter.KEY_RECORD_SIZE + 8);
            // A point's tree is a single leaf: the first read is just the 68-byte tree header.
            assertEquals(key == 1 || key == 4 ? PGEdgeTreeBuilder.HEADER_SIZE : 0, firstReadSize);
        }
        // Key 1's geometry begins right after the file header. Keys 0, 2 and 3 have no geometry
        // and hold 0.
        assertArrayEquals(new long[] {0, PGEdgeDataWriter.HEADER_SIZE, 0, 0, offsets[4]}, offsets);
        // Geometries are written in key order, and all of them come before the key records.
        assertTrue(offsets[4] > offsets[1] && offsets[4] < firstKeyRecord);

        try (IDataSourceTable table = NativeDataProvider.getInstance().openTable(tab)) {
            List<Hit> hits = distanceToEdge(table, 5, 6, 10, null);
            // (5 6) is row 4's own point at distance 0, so row 4 comes first. Rows 2 and 3 never
            // appear.
            assertEquals(List.of(4L, 1L), keys(hits));
            assertEquals(0, hits.get(0).distance(), 0.1);
            assertNearest(table, 5, 6, hits.get(1), 1, 2);
        }
    }

    @Test
    void rerunsReplaceThePgdAndTablesWithoutHandlerAreRefused() throws IOException {
        File dir = Fixtures.copy("", tempDir);
        File tab = new File(dir, "points.tab");
        File pgd = new File(dir, "points.pgd");
        new PGDWriter(tab).write();
        // Equal bytes after the rerun show that the output is byte-for-byte repeatable.
        byte[] written = Files.readAllBytes(pgd.toPath());

        // PGDWriter.main, the older entry, takes the table path alone and replaces the file.
        Files.write(pgd.toPath(), new byte[] {0, 0, 0, 2});
        PGDWriter.main(new String[] {tab.getPath()});
        assertArrayEquals(written, Files.readAllBytes(pgd.toPath()));
        assertFalse(new File(dir, "points.pgd_tmp").exists());
        assertFalse(new File(dir, "points.pgd_toDelete").exists());
        // A call with no table path is refused.
        assertThrows(IllegalArgumentException.class, () -> PGDWriter.main(new String[0]));

        // No handler writes a raster or a view table; nothing is left beside them.
        File raster = new File(dir, "raster/r1.tab");
        assertThrows(UnsupportedOperationException.class, () -> new PGDWriter(raster).write());
        File view = new File(dir, "view.tab");
        Files.writeString(view.toPath(), "!table\n!version 300\n!charset Neutral\n\nOpen Table \"regions\" Hide\n"
            + "Open Table \"pointsin\" Hide\nCreate View view As\nSelect name From regions, pointsin\n"
            + "Where regions.name = pointsin.name\n");
        assertThrows(UnsupportedOperationException.class, () -> new PGDWriter(view).write());
        // A table without a .map fails, and its temporary file is removed.
        assertThrows(RuntimeException.class, () -> new PGDWriter(new File(dir, "nomap/nomap.tab")).write());
        assertEquals(List.of(), leftovers(dir, "r1", "view", "nomap"));
    }

    @Test
    void nearestSearchGoesThroughThePgdWithTheSameResults() throws IOException {
        File dir = Fixtures.copy("", tempDir);
        File tab = new File(dir, "big.tab");
        // The search point in long/lat, the table in UTM zone 33N.
        CoordSys longLat;
        // Only the coordinate system is kept, so it stays usable after points.tab is closed.
        try (IDataSourceTable points = NativeDataProvider.getInstance().openTable(new File(dir, "points.tab"))) {
            longLat = points.getMetadata().getEnvelope("Obj").getSpatialInfo().getCoordSys();
        }
        List<Hit> before;
        try (IDataSourceTable table = NativeDataProvider.getInstance().openTable(tab)) {
            // This search runs before any .pgd exists, and its results are the reference.
            before = nearest(table, longLat, 412345, 5023456);
        }
        new PGDWriter(tab).write();
        try (IDataSourceTable table = NativeDataProvider.getInstance().openTable(tab)) {
            assertTrue(FilterCapabilities.getCapabilities(table.getMetadata().getSupportedLanguages())
                .supportsFilterCapability(DistanceToEdgeFilterCapability.class));
            List<Hit> after = nearest(table, longLat, 412345, 5023456);
            // The expected order is fixed as well, so a changed ranking fails even if after
            // matches before.
            assertEquals(List.of(3625L, 1393L, 1453L, 1394L, 1454L), keys(before));
            assertEquals(keys(before), keys(after));
            for (int i = 0; i < before.size(); i++) {
                // Through the .pgd, edges are great circles rather than grid lines and distances are
                // on the ground rather than in the grid: they agree within half a metre here.
                assertEquals(before.get(i).distance(), after.get(i).distance(), 0.5);
                // The nearest point comes back in the search point's coordinate system.
                assertEquals(before.get(i).point().getX(), after.get(i).point().getX(), 1e-5);
                assertEquals(before.get(i).point().getY(), after.get(i).point().getY(), 1e-5);
            }
        }
    }

    private static List<Hit> distanceToEdge(IDataSourceTable table, double x, double y, int candidates, Length maxDistance) {
        IPoint point = new Point(spatialInfo(table), new DirectPosition(x, y));
        // The builder arguments name the geometry column, the point, the distance column, its unit
        // and the within column. A null maxDistance sets no limit.
        DistanceToEdgeFilter filter = DistanceToEdgeFilter.newBuilder("Obj", point, "dist", LinearUnit.METER, "within")
            .maxCandidates(candidates).maxDistance(maxDistance).tablePointColumn("np").build();
        return hits(table.search(new FilterSearch(new String[] {"*"}, filter, null)), true);
    }

    /** The five nearest rows to (x, y) of the table's system, searched with the point in the given system. */
    private static List<Hit> nearest(IDataSourceTable table, CoordSys coordSys, double x, double y) {
        Point point = new Point(spatialInfo(table), new DirectPosition(x, y));
        // The point is built in the table's UTM system and then converted to longLat, so the
        // search point and the table are in different systems.
        NearestFilter filter = NearestFilter.newBuilder("Obj", GeometryUtilities.convertIfNecessary(point, coordSys))
            .maxCandidates(5).distanceColumn("dist").tablePointColumn("np").build();
        // The nearest search has no within column, so hits() must not read one.
        return hits(table.search(new FilterSearch(new String[] {"id"}, filter, null)), false);
    }

    private static List<Hit> hits(ICursor cursor, boolean hasWithin) {
        List<Hit> hits = new ArrayList<>();
        try {
            while (cursor.hasNext()) {
                IFeature feature = cursor.next();
                // The && short-circuits, so "within" is read only when the search produced it.
                hits.add(new Hit(((LongKey) feature.getKey()).getKey(), feature.getDouble("dist"),
                    hasWithin && feature.getBoolean("within"), ((IPoint) feature.getFeatureGeometry("np")).getDirectPosition()));
            }
        }
        finally {
            // The cursor is disposed even when a read or the key cast throws.
            cursor.dispose();
        }
        return hits;
    }

    /**
     * The hit's nearest point is (x, y), hand computed, and its distance is the length from the
     * search point to there: near the great-circle distance on a mean earth sphere.
     */
    private static void assertNearest(IDataSourceTable table, double searchX, double searchY, Hit hit, double x, double y) {
        // A tolerance of 2e-6 degrees is about 0.22 m on the ground.
        assertEquals(x, hit.point().getX(), 2e-6);
        assertEquals(y, hit.point().getY(), 2e-6);
        CoordSys coordSys = spatialInfo(table).getCoordSys();
        DirectPosition search = new DirectPosition(searchX, searchY);
        double length = MeasurementUtilities.sphericalLength(search, new DirectPosition(x, y), coordSys).getValue(LinearUnit.METER);
        assertEquals(length, hit.distance(), 0.2);
        double phi1 = Math.toRadians(searchY);
        double phi2 = Math.toRadians(y);
        // This is the spherical law of cosines, which gives the central angle between the two
        // points in radians.
        double angle = Math.acos(Math.sin(phi1) * Math.sin(phi2)
            + Math.cos(phi1) * Math.cos(phi2) * Math.cos(Math.toRadians(x - searchX)));
        // This check allows 1% of the distance. It only shows that the distance is in metres on
        // the ground, not in degrees or grid units.
        assertEquals(angle * EARTH_RADIUS, hit.distance(), hit.distance() * 0.01);
    }

    private static SpatialInfo spatialInfo(IDataSourceTable table) {
        return table.getMetadata().getEnvelope("Obj").getSpatialInfo();
    }

    private static List<Long> keys(List<Hit> hits) {
        return hits.stream().map(Hit::key).toList();
    }

    /** The .pgd files and their temporary companions written for the named tables. */
    private static List<String> leftovers(File dir, String... names) throws IOException {
        List<String> found = new ArrayList<>();
        try (var paths = Files.walk(dir.toPath())) {
            // contains(".pgd") also catches the .pgd_tmp and .pgd_toDelete companions.
            // startsWith(table + ".") keeps out other tables' files, so "r1." does not match
            // "regions.pgd".
            paths.map(Path::getFileName).map(Path::toString).filter(name -> name.contains(".pgd")).forEach(name -> {
                for (String table : names) {
                    if (name.startsWith(table + ".")) {
                        found.add(name);
                    }
                }
            });
        }
        return found;
    }
}
