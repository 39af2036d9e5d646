/*
 * Browses TAB files of a file connection, turning a browse path into a node for the file under the
 * connection's directory, and rejects paths that lead outside that directory.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IConnectionBrowser;
import com.zalberio.midev.data.IConnectionBrowserFactory;
import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dp.file.FileConnectionFileBrowser;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;

import java.io.File;
import java.nio.file.Path;

/**
 * Browses TAB files, resolving paths against the directory of the connection.
 */
public class FileConnectionTabFileBrowser extends FileConnectionFileBrowser {

	protected FileConnectionTabFileBrowser() {
		super(new String[]{"tab"});
	}

	public IConnectionBrowserNode browse(IConnection connection, String path, boolean includeDetails) {
		// The connection's definition must be a FileDataSourceDefinition, or the cast below fails.
		IDataSourceDefinition definition =  connection.getDataSourceDefinition();
		File directory = ((FileDataSourceDefinition)definition).getConnectionDefinition().getDirectory();
		return new FileConnectionBrowserTabFileNode(path, resolveInDirectory(directory, path), includeDetails);
	}

	/**
	 * Compares normalized absolute paths; for example, directory /data with path ../etc/x.tab
	 * normalizes to /etc/x.tab and throws. A null directory resolves against the working
	 * directory.
	 */
	private static File resolveInDirectory(File directory, String path) {
		File file = new File(directory, path);
		Path base = (directory == null ? new File("") : directory).getAbsoluteFile().toPath().normalize();
		Path target = file.getAbsoluteFile().toPath().normalize();
		if (!target.startsWith(base)) {
			throw new IllegalArgumentException("Path is outside the connection directory: " + path);
		}
		return file;
	}

	public static class Factory implements IConnectionBrowserFactory {
		/**
		 * Ignores childBrowser and returns a new browser on each call.
		 */
		public IConnectionBrowser create(IConnectionBrowser childBrowser) {
			return new FileConnectionTabFileBrowser();
		}
	}
}
