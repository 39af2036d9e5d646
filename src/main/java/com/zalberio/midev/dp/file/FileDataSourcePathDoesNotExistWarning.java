/*
 * Warning carrying the absolute path of a connection directory that does not exist.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.messages.Warning;

public final class FileDataSourcePathDoesNotExistWarning extends Warning
{
    private final String m_filePath;

    public FileDataSourcePathDoesNotExistWarning(String filePath) {
        m_filePath = filePath;
    }

    public String getFilePath() {
        return m_filePath;
    }
}
