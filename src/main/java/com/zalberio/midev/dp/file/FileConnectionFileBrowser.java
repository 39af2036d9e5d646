/*
 * Base for browsers that accept a path only when it names an existing regular file inside the
 * connection's directory whose extension is in the list a subclass passes up. Connections whose
 * definition is not a FileDataSourceDefinition are refused.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IConnectionBrowser;
import com.zalberio.midev.data.IDataSourceDefinition;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public abstract class FileConnectionFileBrowser implements IConnectionBrowser
{
    private final List<String> m_supportedExtensions;

    protected FileConnectionFileBrowser(String... supportedExtensions) {
        m_supportedExtensions = Arrays.asList(supportedExtensions);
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
        File directory = fileDataSourceDefinition.getConnectionDefinition().getDirectory();
        // The path is resolved relative to the connection directory, so "sub/a.csv" under /data
        // gives /data/sub/a.csv.
        File file = new File(directory, path);

        return file.isFile() && hasSupportedExtension(file);
    }

    private boolean hasSupportedExtension(File file) {
        // The extension is lowercased before lookup, so subclasses must list extensions in
        // lowercase and without the dot; "A.CSV" then matches "csv".
        return m_supportedExtensions.contains(FilenameUtils.getExtension(file.getName()).toLowerCase());
    }
}
