/*
 * Browses directories under a file connection's root, listing as child paths only those entries
 * that a wrapped child browser supports. The nested factory is the only way to build one, and it
 * hands in that child browser. browse relies on supports having accepted the connection first,
 * since it casts the definition without checking. With details, each supported child is browsed
 * again without details; without them, the node records only whether any supported child exists.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IConnectionBrowser;
import com.zalberio.midev.data.IConnectionBrowserFactory;
import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.SimpleConnectionBrowserNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileConnectionFolderBrowser implements IConnectionBrowser
{
    private static final Logger LOG = LoggerFactory.getLogger(FileConnectionFolderBrowser.class);

    private final IConnectionBrowser m_childBrowser;

    private FileConnectionFolderBrowser(IConnectionBrowser childBrowser) {
        m_childBrowser = childBrowser;
    }

    @Override
    public boolean supports(
            IConnection connection,
            String path) {

        IDataSourceDefinition definition = connection.getDataSourceDefinition();

        if (!(definition instanceof FileDataSourceDefinition)) {
            return false;
        }

        FileDataSourceDefinition fileDataSourceDefinition = (FileDataSourceDefinition) definition;
        File file = new File(fileDataSourceDefinition.getConnectionDefinition().getDirectory(), path);
        // A directory named like "x.gdb" is refused here, so this folder browser never descends
        // into it.
        return (file.isDirectory() && !file.getName().endsWith(".gdb"));
    }

    @Override
    public IConnectionBrowserNode browse(
            IConnection connection,
            String path,
            boolean includeDetails) {

        File directory = ((FileDataSourceDefinition) connection.getDataSourceDefinition()).getConnectionDefinition().getDirectory();
        File file = new File(directory, path);
        List<String> childPaths = findSupportedChildPaths(connection, file, path);

        if (includeDetails) {
            return new SimpleConnectionBrowserNode(path, "folder", toConnectionBrowserNodes(connection, childPaths));
        }
        else {
            // Without details no child is browsed; the node only carries whether the supported
            // child list came out empty.
            return new SimpleConnectionBrowserNode(path, "folder", childPaths.size() == 0);
        }
    }

    private List<String> findSupportedChildPaths(
            IConnection connection,
            File dir,
            String path) {

        File[] children = dir.listFiles();

        // listFiles yields null when the path is not a directory or cannot be read, and that case
        // is treated as having no children.
        if (children == null) {
            children = new File[0];
        }

        List<String> supported = new ArrayList<>(children.length);

        for (File child : children) {
            // Child paths stay relative to the connection root: "" plus "a.csv" gives "a.csv",
            // while "data" plus "a.csv" gives "data/a.csv".
            String childPath = path + (path.isEmpty() ? "" : "/") + child.getName();
            if (m_childBrowser.supports(connection, childPath)) {
                supported.add(childPath);
            }
        }

        return supported;
    }

    private List<IConnectionBrowserNode> toConnectionBrowserNodes(
            IConnection connection,
            List<String> childPaths) {

        List<IConnectionBrowserNode> childNodes = new ArrayList<>(childPaths.size());

        for (String childPath : childPaths) {
            try {
                IConnectionBrowserNode node = m_childBrowser.browse(connection, childPath, false);
                childNodes.add(node);
            }
            catch (Exception x) {
                LOG.warn("Browsing connection " + connection + " for path '" + childPath + "' failed with the following exception", x);
            }
        }

        return childNodes;
    }

    public static class Factory implements IConnectionBrowserFactory
    {

        @Override
        public IConnectionBrowser create(IConnectionBrowser childBrowser) {
            return new FileConnectionFolderBrowser(childBrowser);
        }
    }
}
