/*
 * Tests writing tables. createTable and uploadData on the native data source create a .tab table
 * with .dat, .map and .id companions in a JUnit temp dir. A writable open yields a
 * WritableNativeTable that takes insert, add, update, delete, remove and begin/end. Results are
 * read back through the rows helper, which turns every row into an entry from key to
 * "name|num|val|day|x,y", so most checks compare maps. COLUMNS, the feature helpers and upload,
 * which writes p1..p3 to match initialRows, supply the inputs. Other tests cover refusals, cleanup
 * after a failed upload, key allocation and when the provider hands back a cached table or a new
 * one.
 */
package com.zalberio.midev.dp.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.Fixtures;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureGeometryAttributeDefinition;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.LongKey;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.LegacyEllipse;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Rectangle;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.type.MIDate;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writing tables through the registered ITABWriteHandler (the GDAL stand-in): NativeDataSource.createTable and
 * uploadData, and insert, update and delete through the WritableNativeTable that a writable open gives. Every
 * table is made in a @TempDir and read back through NativeDataProvider.
 */
class WriteTableTest {

    /**
     * The provider singleton; the tests below show it returning the same table object for repeated
     * opens until the files change.
     */
    private static final NativeDataProvider PROVIDER = NativeDataProvider.getInstance();

    /** UTM 33N (big.tab), the coordinate system of the tables made here. */
    private static final SpatialInfo UTM = spatialInfo("big.tab");
    /** WGS84 (points.tab). */
    private static final SpatialInfo WGS84 = spatialInfo("points.tab");

    /**
     * The schema of every table made here. The order name, num, val, day, Obj fixes indices 0 to 4
     * used by the feature helper. The widths are passed to the table writer.
     */
    private static final AttributeDefinitionCollection COLUMNS = new AttributeDefinitionCollection(List.of(
        column("name", AttributeType.STRING, 20), column("num", AttributeType.INTEGER, 4),
        column("val", AttributeType.DOUBLE, 8), column("day", AttributeType.DATE, 4),
        AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", UTM)));
    /**
     * Metadata for the input features and collections, built over COLUMNS.
     */
    private static final FeatureMetadata METADATA = new FeatureMetadata(COLUMNS);

    /**
     * A fresh directory per test, used by upload and fileNames.
     */
    @TempDir
    Path tempDir;

    @Test
    void createAndUpload() {
        NativeDataSource dataSource = PROVIDER.openDataSource(null);
        File empty = tempDir.resolve("empty.tab").toFile();
        // createTable with the column list and a NativeTableDefinition naming the .tab file writes
        // an empty table.
        dataSource.createTable(COLUMNS, null, new NativeTableDefinition(empty));
        IDataSourceTable created = PROVIDER.openTable(empty);
        // A newly created table holds no rows.
        assertEquals(0, created.getMetadata().getCount());
        assertEquals("[Obj FEATURE_GEOMETRY, MI_Style STYLE, name STRING, num INTEGER, val DOUBLE, day DATE]",
            describe(created.getMetadata().getAttributeDefinitions()));

        // The third point is given in WGS84 and lands in the table's UTM coordinates.
        File tab = tempDir.resolve("w.tab").toFile();
        // uploadData returns the number of rows written. The third point (15, 45) in WGS84 lies on
        // UTM 33N's central meridian 15°E, so its easting comes out as 500000 and its northing as
        // 4982950 after rounding.
        assertEquals(3, dataSource.uploadData(COLUMNS, collection(feature("p1", 10, 1.5, 1, 401000, 5000000),
            feature("p2", 20, 2.5, 2, 402000, 5001000), feature("p3", 30, 3.5, 3, WGS84, 15, 45)).iterator(), tab));
        IDataSourceTable table = PROVIDER.openTable(tab);
        SpatialInfo spatialInfo = ((IFeatureGeometryAttributeDefinition) table.getMetadata().getAttributeDefinitions()
            .get("Obj")).getSpatialInfo();
        // The coordinate systems are compared with equivalent, not with object identity.
        assertTrue(spatialInfo.getCoordSys().equivalent(UTM.getCoordSys()), spatialInfo.toString());
        // Keys 1 to 3 follow upload order, and day d is written as 2020-01-0d.
        assertEquals(Map.of("1", "p1|10|1.5|2020-01-01|401000,5000000", "2", "p2|20|2.5|2020-01-02|402000,5001000",
            "3", "p3|30|3.5|2020-01-03|500000,4982950"), rows(table));
    }

    @Test
    void insertUpdateDeleteThroughWritableTable() {
        // Seeds p1..p3, then opens the same file writable.
        File tab = upload("w");
        WritableNativeTable table = writable(tab);

        // A batch insert returns the new keys in input order, numbered on from the three uploaded
        // rows.
        assertEquals(List.of(LongKey.valueOf(4), LongKey.valueOf(5)),
            table.insert(collection(feature("p4", 40, 4.5, 4, 404000, 5004000), feature("p5", 50, 5.5, 5, 405000, 5005000))));
        Map<String, String> expected = new LinkedHashMap<>(initialRows());
        expected.put("4", "p4|40|4.5|2020-01-04|404000,5004000");
        expected.put("5", "p5|50|5.5|2020-01-05|405000,5005000");
        assertEquals(expected, rows(PROVIDER.openTable(tab)));
        // Each change is checked through both a plain open and a writable open of the file.
        assertEquals(expected, rows(PROVIDER.openTable(tab, true, false)));

        Map<String, IAttributeValue> values = new LinkedHashMap<>();
        values.put("name", value("changed"));
        // The Obj column is updated with a point wrapped in an AllType.
        values.put("Obj", new AllType(new Point(UTM, new DirectPosition(409000, 5009000))));
        // update returns the number of rows changed, here 1 for key 2.
        assertEquals(1, table.update(IUpdate.of(List.of(LongKey.valueOf(2)), values)));
        expected.put("2", "changed|20|2.5|2020-01-02|409000,5009000");
        assertEquals(expected, rows(PROVIDER.openTable(tab)));
        assertEquals(expected, rows(PROVIDER.openTable(tab, true, false)));
        // The open table's own cursors read the rewritten row, not what its readers saw before.
        assertEquals(expected.get("2"), rows(table).get("2"));

        // Deleting keys 1 and 4 reports 2 rows removed.
        assertEquals(2, table.delete(new PrimaryKeyDelete(List.of(LongKey.valueOf(1), LongKey.valueOf(4)), 1)));
        expected.remove("1");
        expected.remove("4");
        assertEquals(expected, rows(PROVIDER.openTable(tab)));
        assertEquals(expected, rows(PROVIDER.openTable(tab, true, false)));
        // The writable table's own cursor no longer finds key 1.
        assertFalse(rows(table).containsKey("1"));
    }

    @Test
    void refusals() throws Exception {
        NativeDataSource dataSource = PROVIDER.openDataSource(null);
        File tab = upload("w");

        // Over an existing table both calls refuse, naming its files, and leave the table as it was.
        for (Runnable call : List.<Runnable>of(
            () -> dataSource.createTable(COLUMNS, null, new NativeTableDefinition(tab)),
            () -> dataSource.uploadData(COLUMNS, collection(feature("x", 1, 1, 1, 400000, 5000000)).iterator(), tab))) {
            // Each refusal message ends with " already exists." and names every existing file of
            // the table, w.tab, w.dat, w.map and w.id.
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, call::run);
            assertTrue(e.getMessage().endsWith(" already exists."), e.getMessage());
            for (String name : List.of("w.tab", "w.dat", "w.map", "w.id")) {
                assertTrue(e.getMessage().contains(name), e.getMessage());
            }
            // The existing table is read back unchanged after each refusal.
            assertEquals(initialRows(), rows(PROVIDER.openTable(tab)));
        }

        // A companion file alone, in any letter case, blocks creation.
        Files.createFile(tempDir.resolve("stray.ID"));
        // Only stray.ID exists; its upper-case extension still blocks stray.tab.
        IllegalArgumentException stray = assertThrows(IllegalArgumentException.class,
            () -> dataSource.createTable(COLUMNS, null, new NativeTableDefinition(tempDir.resolve("stray.tab").toFile())));
        // The message names just the one file that exists.
        assertEquals("stray.ID already exists.", stray.getMessage());

        // An empty upload fails before any file is written.
        RuntimeException emptyUpload = assertThrows(RuntimeException.class, () -> dataSource.uploadData(COLUMNS,
            new FeatureCollection(METADATA).iterator(), tempDir.resolve("e.tab").toFile()));
        // The exact message "Empty table" is expected.
        assertEquals("Empty table", emptyUpload.getMessage());
        // The sorted listing shows no e.* files, only the stray file and the w table.
        assertEquals(List.of("stray.ID", "w.dat", "w.id", "w.map", "w.tab"), fileNames());
    }

    @Test
    void aTableInAFolderNotMadeYetIsLeftToTheHandler() {
        NativeDataSource dataSource = PROVIDER.openDataSource(null);
        // The folder "new" does not exist, so there is no file to refuse on and the call goes to
        // the write handler.
        File tab = tempDir.resolve("new/t.tab").toFile();
        // The folder holds no files to refuse, so the handler is asked; GDAL makes no folder and says so.
        for (Runnable call : List.<Runnable>of(() -> dataSource.createTable(COLUMNS, null, new NativeTableDefinition(tab)),
            () -> dataSource.uploadData(COLUMNS, collection(feature("x", 1, 1, 1, 400000, 5000000)).iterator(), tab))) {
            // Both calls fail with an IllegalStateException whose message starts with the
            // handler's fixed prefix.
            IllegalStateException e = assertThrows(IllegalStateException.class, call::run);
            assertTrue(e.getMessage().startsWith("GDAL write failed"), e.getMessage());
        }
    }

    @Test
    void failedUploadRemovesItsFiles() {
        NativeDataSource dataSource = PROVIDER.openDataSource(null);
        upload("w");
        // bad.tab does not exist before the upload below.
        File bad = tempDir.resolve("bad.tab").toFile();
        // The table is created, then the ellipse (which the writer cannot write) fails the insert.
        IFeature ellipse = feature("e", 1, 1, 1, 400000, 5000000);
        // Index 4 is Obj in METADATA; this replaces the point with an ellipse.
        ellipse.setFeatureGeometry(4, new LegacyEllipse(new Rectangle(UTM, new DirectPosition(400000, 5000000),
            new DirectPosition(401000, 5001000))));
        // The first feature is valid, the second is the ellipse, so the upload fails part way with
        // an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
            () -> dataSource.uploadData(COLUMNS, collection(feature("ok", 1, 1, 1, 400000, 5000000), ellipse).iterator(), bad));
        // Only the w.* files remain; every bad.* file written before the failure is gone.
        assertEquals(List.of("w.dat", "w.id", "w.map", "w.tab"), fileNames());

        // So a retry is not refused.
        assertEquals(1, dataSource.uploadData(COLUMNS, collection(feature("ok", 1, 1, 1, 400000, 5000000)).iterator(), bad));
        // The retried row gets key 1, and val 1 prints as 1.0 because the column is a double.
        assertEquals(Map.of("1", "ok|1|1.0|2020-01-01|400000,5000000"), rows(PROVIDER.openTable(bad)));
    }

    @Test
    void insertKeysAndRemoval() {
        File tab = upload("w");
        WritableNativeTable table = writable(tab);

        // A single insert returns one key, 4, following the three uploaded rows.
        IKey key = table.insert(feature("one", 4, 4, 4, 404000, 5004000));
        assertEquals(LongKey.valueOf(4), key);
        // add and addAll write rows 5 and 6.
        table.add(feature("two", 5, 5, 5, 405000, 5005000));
        table.addAll(collection(feature("three", 6, 6, 6, 406000, 5006000)));
        // Each returned key finds its own row; a deleted last row still holds its key.
        assertEquals(1, table.delete(new PrimaryKeyDelete(List.of(LongKey.valueOf(6)), 1)));
        List<IKey> keys = table.insert(collection(feature("four", 7, 7, 7, 407000, 5007000),
            feature("five", 8, 8, 8, 408000, 5008000)));
        // After key 6 is deleted, the next inserts get 7 and 8, not 6 again.
        assertEquals(List.of(LongKey.valueOf(7), LongKey.valueOf(8)), keys);
        IDataSourceTable reopened = PROVIDER.openTable(tab);
        // key.toString() is "4", the same text KeyFilter matches.
        assertEquals(Map.of("4", "one"), names(reopened, Set.of(key.toString())));
        assertEquals(Map.of("7", "four", "8", "five"), names(reopened, Set.of("7", "8")));
        // Rows come back in key order and skip the deleted 6; the LinkedHashMap keeps that order.
        assertEquals(List.of("1", "2", "3", "4", "5", "7", "8"), new ArrayList<>(rows(reopened).keySet()));

        // remove and removeAll delete features read from the table by their keys.
        WritableNativeTable current = writable(tab);
        // The rows read are keyed 1, 2, 3, 4, 5, 7, 8 in that order, so indices 0, 2 and 3 are
        // keys 1, 3 and 4.
        List<IFeature> read = features(current);
        current.remove(read.get(0));
        // The collection uses the read feature's metadata, not METADATA.
        FeatureCollection some = new FeatureCollection(read.get(0).getMetadata());
        some.add(read.get(2));
        some.add(read.get(3));
        current.removeAll(some);
        // Features without keys give nothing to delete.
        current.removeAll(collection(feature("nokey", 0, 0, 1, 400000, 5000000)));
        // Keys 1, 3 and 4 are removed, leaving 2, 5, 7 and 8.
        assertEquals(List.of("2", "5", "7", "8"), new ArrayList<>(rows(PROVIDER.openTable(tab)).keySet()));
    }

    @Test
    void modifiedTablesAreOpenedAfresh() {
        File tab = upload("w");
        // The one-argument open gives the table the test calls volatile; the two-argument open
        // with false gives the steady one.
        IDataSourceTable volatileTable = PROVIDER.openTable(tab);
        IDataSourceTable steadyTable = PROVIDER.openTable(tab, false);
        WritableNativeTable table = writable(tab);
        assertFalse(table.isModified());
        // A repeated writable open returns the same cached object, and so does a repeated plain
        // open.
        assertSame(table, PROVIDER.openTable(tab, true, false));
        assertSame(volatileTable, PROVIDER.openTable(tab));

        // This insert marks the writable table as modified.
        table.insert(feature("p4", 40, 4.5, 4, 404000, 5004000));
        assertTrue(table.isModified());
        // The volatile table sees its files changed; the data source opens a fresh one, which has the new row.
        assertTrue(((ICacheable) volatileTable).isModified());
        IDataSourceTable fresh = PROVIDER.openTable(tab);
        assertNotSame(volatileTable, fresh);
        // The fresh table counts the three uploaded rows plus the new one.
        assertEquals(4, fresh.getMetadata().getCount());
        // A modified writable table is not handed out again.
        assertNotSame(table, PROVIDER.openTable(tab, true, false));
        // A table opened non-volatile does not look at its files and stays cached.
        assertFalse(((ICacheable) steadyTable).isModified());
        // The steady table is still returned from the cache.
        assertSame(steadyTable, PROVIDER.openTable(tab, false));
    }

    @Test
    void beginHoldsTheTableUntilEnd() throws Exception {
        File tab = upload("w");
        WritableNativeTable table = writable(tab);
        // The latch is counted down only after the reader thread has finished its full read.
        CountDownLatch read = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            rows(table);
            read.countDown();
        });
        // begin takes the table for this thread until end.
        table.begin();
        try {
            // The writer's own thread writes within the transaction; another thread's read waits for end.
            table.insert(feature("p4", 40, 4.5, 4, 404000, 5004000));
            // The update sets num to 11 on row 1 within the transaction.
            assertEquals(1, table.update(IUpdate.of(List.of(LongKey.valueOf(1)), Map.of("num", value(11)))));
            reader.start();
            // Over 300 ms the reader must not finish while the transaction is open.
            assertFalse(read.await(300, TimeUnit.MILLISECONDS));
        }
        finally {
            // end in finally releases the table even if an assertion above fails, so the reader
            // can finish.
            table.end();
        }
        // Once end has run, the blocked read completes.
        assertTrue(read.await(10, TimeUnit.SECONDS));
        reader.join();
        // Row 1 shows the update, num 11, when reopened.
        assertEquals("p1|11|1.5|2020-01-01|401000,5000000", rows(PROVIDER.openTable(tab)).get("1"));
    }

    // ---- helpers ----

    private static SpatialInfo spatialInfo(String fixture) {
        // Reads the spatial info of the fixture's Obj column, used to fix UTM and WGS84 above.
        IDataSourceTable table = NativeDataProvider.getInstance().openTable(Fixtures.file(fixture));
        return ((IFeatureGeometryAttributeDefinition) table.getMetadata().getAttributeDefinitions().get("Obj"))
            .getSpatialInfo();
    }

    /**
     * A minimal column definition: name, type and width as given, no decimals, writable and not
     * unique.
     */
    private static IAttributeDefinition column(String name, AttributeType type, int width) {
        return new IAttributeDefinition() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public AttributeType getDataType() {
                return type;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getDecimals() {
                return 0;
            }

            @Override
            public boolean isReadOnly() {
                return false;
            }

            @Override
            public boolean isUnique() {
                return false;
            }
        };
    }

    private static IFeature feature(String name, int num, double val, int day, double x, double y) {
        // Points default to the tables' UTM system.
        return feature(name, num, val, day, UTM, x, y);
    }

    /** A feature of METADATA dated 2020-01-{day} with a point at (x, y) in the given system. */
    private static IFeature feature(String name, int num, double val, int day, SpatialInfo spatialInfo, double x, double y) {
        // Values are set by index in COLUMNS order: name 0, num 1, val 2, day 3, Obj 4.
        Feature feature = new Feature(METADATA, null);
        feature.setString(0, name);
        feature.setInt(1, num);
        feature.setDouble(2, val);
        feature.setDate(3, new MIDate(2020, 1, day));
        feature.setFeatureGeometry(4, new Point(spatialInfo, new DirectPosition(x, y)));
        return feature;
    }

    private static FeatureCollection collection(IFeature... features) {
        // The collection carries METADATA, so its features must match COLUMNS.
        FeatureCollection collection = new FeatureCollection(METADATA);
        for (IFeature feature : features) {
            collection.add(feature);
        }
        return collection;
    }

    /**
     * Wraps text in an AllType for the update values.
     */
    private static AllType value(String text) {
        AllType value = new AllType();
        value.setString(text);
        return value;
    }

    /**
     * Wraps an int in an AllType for the update values.
     */
    private static AllType value(int number) {
        AllType value = new AllType();
        value.setInt(number);
        return value;
    }

    /** Uploads rows p1..p3 into {name}.tab in the temp dir. */
    private File upload(String name) {
        // Writes p1..p3 into tempDir, matching initialRows.
        File tab = tempDir.resolve(name + ".tab").toFile();
        PROVIDER.openDataSource(null).uploadData(COLUMNS, collection(feature("p1", 10, 1.5, 1, 401000, 5000000),
            feature("p2", 20, 2.5, 2, 402000, 5002000), feature("p3", 30, 3.5, 3, 403000, 5003000)).iterator(), tab);
        return tab;
    }

    private static Map<String, String> initialRows() {
        // The rows upload writes, keyed 1 to 3.
        return Map.of("1", "p1|10|1.5|2020-01-01|401000,5000000", "2", "p2|20|2.5|2020-01-02|402000,5002000",
            "3", "p3|30|3.5|2020-01-03|403000,5003000");
    }

    private static WritableNativeTable writable(File tab) {
        // The three-argument open with first flag true is cast to WritableNativeTable.
        return (WritableNativeTable) PROVIDER.openTable(tab, true, false);
    }

    private List<String> fileNames() {
        // The directory listing is sorted in natural string order so it can be compared to a fixed
        // list.
        List<String> names = new ArrayList<>(Arrays.asList(tempDir.toFile().list()));
        names.sort(null);
        return names;
    }

    private static String describe(AttributeDefinitionCollection definitions) {
        // Each column as "name TYPE" in table order.
        List<String> names = new ArrayList<>();
        for (IAttributeDefinition definition : definitions) {
            names.add(definition.getName() + " " + definition.getDataType());
        }
        return names.toString();
    }

    /** Every row by key as "name|num|val|day|x,y" (coordinates rounded to the metre). */
    private static Map<String, String> rows(IDataSourceTable table) {
        // Read tables put Obj and MI_Style first, so name, num, val and day sit at indices 2 to 5.
        // Coordinates are rounded with Math.round, so 4982950.4 would print as 4982950.
        Map<String, String> rows = new LinkedHashMap<>();
        for (IFeature feature : features(table)) {
            IPoint point = (IPoint) feature.getFeatureGeometry("Obj");
            rows.put(feature.getKey().toString(), feature.getString(2) + "|" + feature.getValue(3) + "|"
                + feature.getValue(4) + "|" + feature.getValue(5) + "|" + Math.round(point.getX()) + ","
                + Math.round(point.getY()));
        }
        return rows;
    }

    private static List<IFeature> features(IDataSourceTable table) {
        List<IFeature> features = new ArrayList<>();
        // Reads every row and disposes the cursor in finally, even if reading throws.
        ICursor cursor = table.search(FilterSearch.searchALL());
        try {
            while (cursor.hasNext()) {
                // Each feature is kept as a getCopy, not as the object the cursor returned.
                features.add(cursor.next().getCopy());
            }
        }
        finally {
            cursor.dispose();
        }
        return features;
    }

    /** The name of each row found by key. */
    private static Map<String, String> names(IDataSourceTable table, Set<String> keys) {
        Map<String, String> names = new LinkedHashMap<>();
        // Only "name" is selected, so it sits at index 0, and rows are found by their key strings.
        ICursor cursor = table.search(new FilterSearch(new String[] {"name"}, new KeyFilter(keys), null));
        try {
            while (cursor.hasNext()) {
                IFeature feature = cursor.next();
                names.put(feature.getKey().toString(), feature.getString(0));
            }
        }
        finally {
            cursor.dispose();
        }
        return names;
    }
}
