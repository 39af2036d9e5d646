/*
 * Warning carrying the absolute path of a connection path that exists but is not a directory.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.messages.Warning;

public final class FileDataSourcePathNotDirectoryWarning extends Warning
{
    private final String m_filePath;

    public FileDataSourcePathNotDirectoryWarning(String filePath) {
        m_filePath = filePath;
    }

    public String getFilePath() {
        return m_filePath;
    }
}
