/*
 * Tests browsing a connection folder that makeFolder rebuilds before each test from the fixtures:
 * points.tab with its companion files, a copy of raster/, an r3.tab pointing at an unread image, a
 * text file and a .gdb folder holding a table. The first test wires a folder browser and a
 * tab-file browser into a chain, so that listing a folder can also produce table nodes. It then
 * checks which paths each browser accepts, the sorted listings, the detail maps and the row
 * counts. The second test checks that table paths climbing out of the folder are refused.
 */
package com.zalberio.midev.dp.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IConnectionBrowser;
import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.IConnectionBrowserNodeWithDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.SimpleConnectionBrowserNode;
import com.zalberio.midev.dp.Fixtures;
import com.zalberio.midev.dp.tab.FileConnectionTabFileBrowser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Browsing a connection folder with FileConnectionFolderBrowser and FileConnectionTabFileBrowser.
 * The folder holds points.tab, r3.tab (a raster whose image type no reader here handles), a
 * non-table file, a ".gdb" folder and the sub-folder raster/ (the raster fixtures).
 */
class FileBrowserTest {

    /**
     * JUnit gives each test a new directory; the connection folder is its "conn" child, so tempDir
     * itself lies outside the connection.
     */
    @TempDir
    Path tempDir;

    /**
     * Both fields are set by makeFolder before every test.
     */
    private File m_folder;
    private IConnection m_connection;

    /**
     * Hands a path to the first browser that supports it, as a host chains its browsers, so the
     * folder browser sees both sub-folders and .tab files.
     */
    private static final class ChainBrowser implements IConnectionBrowser {
        /**
         * Order decides dispatch: browse takes the first browser that accepts the path, so the
         * folder browser is added before the tab browser.
         */
        private final List<IConnectionBrowser> m_browsers = new ArrayList<>();

        @Override
        public boolean supports(IConnection connection, String path) {
            return m_browsers.stream().anyMatch(browser -> browser.supports(connection, path));
        }

        @Override
        public IConnectionBrowserNode browse(IConnection connection, String path, boolean includeDetails) {
            // supports is asked again here; if no browser accepts the path, orElseThrow throws
            // NoSuchElementException.
            return m_browsers.stream().filter(browser -> browser.supports(connection, path)).findFirst()
                .orElseThrow().browse(connection, path, includeDetails);
        }
    }

    @BeforeEach
    void makeFolder() throws IOException {
        Path folder = Files.createDirectory(tempDir.resolve("conn"));
        // Copies the four files named points; the first test later counts three rows in
        // points.tab.
        for (String extension : new String[] {"tab", "dat", "map", "id"}) {
            Files.copy(Fixtures.file("points." + extension).toPath(), folder.resolve("points." + extension));
        }
        // With folder "raster", Fixtures.copy puts the copy at conn/raster, which becomes the
        // raster sub-folder.
        Fixtures.copy("raster", folder);
        // r3.tab is r1.tab's text with "r1.tif" replaced by "r3.sid", so it names an image of type
        // sid; r3.sid only holds placeholder text.
        Files.writeString(folder.resolve("r3.tab"),
            Files.readString(Fixtures.file("raster/r1.tab").toPath()).replace("r1.tif", "r3.sid"));
        Files.writeString(folder.resolve("r3.sid"), "not read");
        Files.writeString(folder.resolve("notes.txt"), "not a table");
        // x.gdb is a directory that holds a table, yet the folder browser must neither accept it
        // nor list it.
        Files.copy(Fixtures.file("points.tab").toPath(), Files.createDirectory(folder.resolve("x.gdb")).resolve("points.tab"));
        m_folder = folder.toFile();
        FileDataSourceDefinition definition =
            FileDataProvider.getInstance().createDataSourceDefinition(new FileConnectionDefinition(m_folder));
        // The connection is a lambda that returns the same definition on every call.
        m_connection = () -> definition;
    }

    /**
     * Renders each child as path, type and a "+" for non-leaves, e.g. "raster:folder+", then sorts
     * the list so the assertions do not depend on listing order.
     */
    private static List<String> childPaths(IConnectionBrowserNode node) {
        List<String> paths = new ArrayList<>();
        for (IConnectionBrowserNode child : ((SimpleConnectionBrowserNode) node).getChildren()) {
            SimpleConnectionBrowserNode simple = (SimpleConnectionBrowserNode) child;
            paths.add(simple.getPath() + ":" + simple.getType() + (simple.isLeaf() ? "" : "+"));
        }
        paths.sort(null);
        return paths;
    }

    /**
     * The node adds its details to the map; equality with Map.of compares entries, not order.
     */
    private static Map<String, Object> details(IConnectionBrowserNode node) {
        Map<String, Object> details = new TreeMap<>();
        ((IConnectionBrowserNodeWithDataSource) node).collectDetails(details);
        return details;
    }

    private static long rowCount(IConnectionBrowserNode node) {
        // Only a node that holds a table works here: unsupported rasters, and listed children,
        // have a null potential table.
        return FileBrowserUtils.getRowCount(((IConnectionBrowserNodeWithDataSource) node).getPotentialDataSourceTable().getTable());
    }

    @Test
    void browsesTheConnectionFolderAndItsTables() {
        ChainBrowser chain = new ChainBrowser();
        // The folder factory gets the chain, so folder listings can reach the tab browser; the tab
        // factory is given null.
        IConnectionBrowser folders = new FileConnectionFolderBrowser.Factory().create(chain);
        IConnectionBrowser tabs = new FileConnectionTabFileBrowser.Factory().create(null);
        chain.m_browsers.add(folders);
        chain.m_browsers.add(tabs);

        assertTrue(folders.supports(m_connection, ""));
        assertTrue(folders.supports(m_connection, "raster"));
        // A .gdb directory is not treated as a browsable folder, and a table file is not a folder
        // either.
        assertFalse(folders.supports(m_connection, "x.gdb"));
        assertFalse(folders.supports(m_connection, "points.tab"));
        assertFalse(tabs.supports(m_connection, "notes.txt"));
        // The tab browser refuses a non-table file and a table path that does not exist.
        assertFalse(tabs.supports(m_connection, "missing.tab"));

        IConnectionBrowserNode root = folders.browse(m_connection, "", true);
        assertEquals(List.of("points.tab:file", "r3.tab:file", "raster:folder+"), childPaths(root));
        assertEquals(List.of("raster/r1.tab:file", "raster/r2.tab:file", "raster/rasters.tab:file"),
            childPaths(folders.browse(m_connection, "raster", true)));
        // Without details the node stays a non-leaf but its children are not listed, so
        // getChildren returns null.
        SimpleConnectionBrowserNode bare = (SimpleConnectionBrowserNode) folders.browse(m_connection, "raster", false);
        assertNull(bare.getChildren());
        assertFalse(bare.isLeaf());
        // Listed table nodes are browsed without details, so no table is opened for them.
        for (IConnectionBrowserNode child : ((SimpleConnectionBrowserNode) root).getChildren()) {
            if (child instanceof IConnectionBrowserNodeWithDataSource) {
                assertNull(((IConnectionBrowserNodeWithDataSource) child).getPotentialDataSourceTable());
            }
        }

        IConnectionBrowserNode points = tabs.browse(m_connection, "points.tab", true);
        // A plain table reports both volatility support and writability.
        assertEquals(Map.of("supportsVolatility", true, "writable", true), details(points));
        assertEquals(3, rowCount(points));

        // A raster this platform reads opens (a table without rows); a seamless table is not writable.
        IConnectionBrowserNode raster = tabs.browse(m_connection, "raster/r1.tab", true);
        assertEquals(Map.of("supportsVolatility", true, "writable", false), details(raster));
        assertEquals(0, rowCount(raster));
        IConnectionBrowserNode seamless = tabs.browse(m_connection, "raster/rasters.tab", true);
        assertEquals(Map.of("supportsVolatility", true, "writable", false), details(seamless));
        // The seamless raster table does not know its count, so the rows are counted by a search.
        IDataSourceTable seamlessTable = ((IConnectionBrowserNodeWithDataSource) seamless).getPotentialDataSourceTable().getTable();
        assertFalse(seamlessTable.getMetadata().isCountKnown());
        assertEquals(0, rowCount(seamless));

        // A raster of a type no reader here handles gives its type and is not opened.
        IConnectionBrowserNode unsupported = tabs.browse(m_connection, "r3.tab", true);
        // The unsupported raster reports its type and the server flag instead of volatility, and
        // no table is made.
        assertEquals(Map.of("rasterType", "sid", "unsupportedOnServerOs", true, "writable", false), details(unsupported));
        assertNull(((IConnectionBrowserNodeWithDataSource) unsupported).getPotentialDataSourceTable());
    }

    @Test
    void tabBrowserRefusesPathsLeavingTheConnectionFolder() throws IOException {
        IConnectionBrowser tabs = new FileConnectionTabFileBrowser.Factory().create(null);
        // x.tab sits in tempDir, the parent of conn, so "../x.tab" names a real file outside the
        // connection.
        Files.copy(Fixtures.file("points.tab").toPath(), tempDir.resolve("x.tab"));

        // The file exists, so the path is supported, but browsing it is refused.
        assertTrue(tabs.supports(m_connection, "../x.tab"));
        assertThrows(IllegalArgumentException.class, () -> tabs.browse(m_connection, "../x.tab", false));
        // The ".." segments are checked after resolving: raster/../../x.tab also ends outside conn
        // and is refused.
        assertThrows(IllegalArgumentException.class, () -> tabs.browse(m_connection, "raster/../../x.tab", true));
        // A ".." that stays inside the folder is accepted.
        assertNotNull(tabs.browse(m_connection, "raster/../points.tab", false));
    }
}
