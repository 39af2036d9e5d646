/*
 * Warning carrying the absolute path of a connection directory that exists but holds no entries.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.messages.Warning;

public class FileDataSourcePathEmptyDirectoryWarning extends Warning
{
    private final String m_filePath;

    public FileDataSourcePathEmptyDirectoryWarning(String filePath) {
        m_filePath = filePath;
    }

    public String getFilePath() {
        return m_filePath;
    }
}
