/*
 * Warning carrying the absolute path of a connection directory that exists but cannot be read.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.messages.Warning;

public final class FileDataSourcePathCannotReadWarning extends Warning
{
    private final String m_filePath;

    public FileDataSourcePathCannotReadWarning(String filePath) {
        m_filePath = filePath;
    }

    public String getFilePath() {
        return m_filePath;
    }
}
