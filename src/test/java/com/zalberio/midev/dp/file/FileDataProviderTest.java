/*
 * Checks that a folder connection opened through FileDataProvider gives a FileDataSource whose
 * tables read the same rows as the native provider's, and that FileDataSourceMessageFactory gives
 * one warning for each kind of bad connection folder. openDataSource turns a folder into an open
 * data source. rows turns a table into comparable text, and warnings collects the factory's
 * warnings for a folder. Each test works only on files placed in the JUnit temporary directory.
 */
package com.zalberio.midev.dp.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.Fixtures;
import com.zalberio.midev.dp.tab.NativeDataProvider;
import com.zalberio.midev.dp.tab.NativeTableDefinition;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.messages.Message;
import com.zalberio.midev.messages.Warning;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opening tables through the file data provider (the registered NativeTableDefinitionHandler) and
 * the warnings of FileDataSourceMessageFactory.
 */
class FileDataProviderTest {

    @TempDir
    Path tempDir;

    /**
     * Goes from folder to FileConnectionDefinition to data source definition to open data source
     * through the provider's single instance; the first test calls it twice with the same folder
     * to see what happens after a close.
     */
    private static IDataSource openDataSource(File directory) {
        FileDataProvider provider = FileDataProvider.getInstance();
        return provider.openDataSource(provider.createDataSourceDefinition(new FileConnectionDefinition(directory)));
    }

    /** Every row as text: key, then each value, a geometry by its type and envelope. */
    private static List<String> rows(IDataSourceTable table) {
        List<String> rows = new ArrayList<>();
        // An empty FilterSearch reads every row, which the count check in the first test relies
        // on; the cursor's attribute definitions give how many values each feature holds.
        ICursor cursor = table.search(new FilterSearch(), null);
        int columns = cursor.getAttributeDefinitions().size();
        while (cursor.hasNext()) {
            IFeature feature = cursor.next();
            StringBuilder row = new StringBuilder(String.valueOf(feature.getKey()));
            for (int i = 0; i < columns; i++) {
                IAttributeValue value = feature.getValue(i);
                // A non-null geometry is written as its type and envelope; every other value, a
                // null geometry included, is written with String.valueOf, so both tables' rows can
                // be compared as plain strings.
                row.append('|').append(value.getDataType() == AttributeType.FEATURE_GEOMETRY && !value.isNull()
                    ? value.getFeatureGeometry().getType() + " " + value.getFeatureGeometry().getEnvelope()
                    : String.valueOf(value));
            }
            rows.add(row.toString());
        }
        cursor.dispose();
        return rows;
    }

    @Test
    void opensTablesThroughTheFileDataSourceLikeTheNativeProvider() {
        File folder = Fixtures.copy("", tempDir);
        IDataSource dataSource = openDataSource(folder);
        assertInstanceOf(FileDataSource.class, dataSource);

        // Covers four tables, two of them in subfolders, each named relative to the folder the
        // data source was opened on.
        for (String name : new String[] {"points.tab", "geoms.tab", "seamless/seamless.tab", "dbf/cities.tab"}) {
            File file = new File(folder, name);
            IDataSourceTable table = dataSource.openTable(new NativeTableDefinition(file));
            IDataSourceTable nativeTable = NativeDataProvider.getInstance().openTable(file);
            // The file data source must build its own table object and not hand back the native
            // provider's, so the row comparison below checks two separate reads.
            assertNotSame(nativeTable, table, name);
            List<String> rows = rows(table);
            assertEquals(rows(nativeTable), rows, name);
            // Checking against the metadata count catches rows skipped or repeated alike by both
            // readers, which the equality above would miss.
            assertEquals(nativeTable.getMetadata().getCount(), rows.size(), name);
            // A second open of the same definition gives the table already open.
            assertSame(table, dataSource.openTable(new NativeTableDefinition(file)), name);
        }
        // The second row of points.tab ends with Beta and 20.25, so the text is also checked
        // against known data and not only against the native reading.
        assertTrue(rows(dataSource.openTable(new NativeTableDefinition(new File(folder, "points.tab")))).get(1)
            .endsWith("|Beta|20.25"));

        // Once closed, the data source is not handed out again: the same definition opens a new one.
        dataSource.close();
        IDataSource reopened = openDataSource(folder);
        assertNotSame(dataSource, reopened);
        assertFalse(reopened.isClosed());
    }

    @Test
    void onlyDefinitionsNamingATabFileAreOpened() throws IOException {
        // The points table's four files are copied under upper-case names, and a text file and a
        // subfolder are added as names that are not tables.
        File folder = tempDir.toFile();
        for (String extension : new String[] {"tab", "dat", "map", "id"}) {
            Files.copy(Fixtures.file("points." + extension).toPath(), tempDir.resolve("UP." + extension.toUpperCase()));
        }
        Files.writeString(tempDir.resolve("notes.txt"), "not a table");
        Files.createDirectory(tempDir.resolve("sub"));
        IDataSource dataSource = openDataSource(folder);

        // The extension is matched in any case.
        assertEquals(3, dataSource.openTable(new NativeTableDefinition(new File(folder, "UP.TAB"))).getMetadata().getCount());
        // UP.DAT exists and belongs to the table, yet only a .tab name opens; every refused name
        // gives UnsupportedOperationException, not an I/O error.
        for (String name : new String[] {"notes.txt", "sub", "UP.DAT"}) {
            UnsupportedOperationException x = assertThrows(UnsupportedOperationException.class,
                () -> dataSource.openTable(new NativeTableDefinition(new File(folder, name))), name);
            assertTrue(x.getMessage().startsWith("Unknown tableDefinition"), x.getMessage());
        }
        // A bare name is looked for in the working directory, which holds no such table.
        UncheckedIOException missing = assertThrows(UncheckedIOException.class,
            () -> dataSource.openTable(new NativeTableDefinition(new File("missing.tab"))));
        // The message holds the name as it was given, not an absolute path.
        assertEquals("File not found: missing.tab", missing.getMessage());
    }

    /**
     * Returns the warning of each message, in the factory's order; the factory must support every
     * data source the file provider opens, even one on a missing folder or a plain file.
     */
    private static List<Warning> warnings(File directory) {
        IDataSource dataSource = openDataSource(directory);
        FileDataSourceMessageFactory factory = new FileDataSourceMessageFactory();
        assertTrue(factory.supports(dataSource));
        List<Warning> warnings = new ArrayList<>();
        for (Message message : factory.getMessages(dataSource)) {
            warnings.add(message.getWarning());
        }
        return warnings;
    }

    @Test
    void messageFactoryWarnsOfEachBadConnectionFolder() throws IOException {
        // A folder that holds tables gives no warning.
        File good = Fixtures.copy("seamless", tempDir);
        assertEquals(List.of(), warnings(good));
        // A folder holding no table is not empty.
        Path noTable = Files.createDirectory(tempDir.resolve("notable"));
        Files.writeString(noTable.resolve("notes.txt"), "not a table");
        assertEquals(List.of(), warnings(noTable.toFile()));

        // Each bad folder below gives exactly one warning of its own class, naming the absolute
        // path; the cast fails the test if the warning has another class.
        File missing = new File(good, "missing");
        List<Warning> warnings = warnings(missing);
        assertEquals(1, warnings.size());
        assertEquals(missing.getAbsolutePath(), ((FileDataSourcePathDoesNotExistWarning) warnings.get(0)).getFilePath());

        File notFolder = new File(good, "tile1.tab");
        warnings = warnings(notFolder);
        assertEquals(1, warnings.size());
        assertEquals(notFolder.getAbsolutePath(), ((FileDataSourcePathNotDirectoryWarning) warnings.get(0)).getFilePath());

        File empty = Files.createDirectory(tempDir.resolve("empty")).toFile();
        warnings = warnings(empty);
        assertEquals(1, warnings.size());
        assertEquals(empty.getAbsolutePath(), ((FileDataSourcePathEmptyDirectoryWarning) warnings.get(0)).getFilePath());

        // The factory refuses a data source from the native provider, here one opened with a null
        // definition.
        assertFalse(new FileDataSourceMessageFactory().supports(NativeDataProvider.getInstance().openDataSource(null)));
    }

    @Test
    void messageFactoryWarnsOfAnUnreadableConnectionFolder() throws IOException {
        // Root reads every folder, so there the case cannot be made and the test is skipped.
        Path unreadable = Files.createDirectory(tempDir.resolve("unreadable"));
        Files.writeString(unreadable.resolve("a.txt"), "a");
        // With ownerOnly false, read permission is cleared for everyone; the finally restores it
        // so the temporary directory can be deleted after the test.
        unreadable.toFile().setReadable(false, false);
        try {
            // The check comes after the permission change, since only then does the folder's
            // readability show whether the case can be made.
            assumeFalse(Files.isReadable(unreadable), "the folder stays readable (running as root)");
            List<Warning> warnings = warnings(unreadable.toFile());
            assertEquals(1, warnings.size());
            assertEquals(unreadable.toFile().getAbsolutePath(),
                ((FileDataSourcePathCannotReadWarning) warnings.get(0)).getFilePath());
        }
        finally {
            unreadable.toFile().setReadable(true, false);
        }
    }
}
