/*
 * Immutable holder of the directory a file connection points at. Two definitions are equal exactly
 * when their File objects are equal, so they can serve as map keys.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.io.File;

@PublicAPI
public final class FileConnectionDefinition {

    private final File m_directory;

    public FileConnectionDefinition(File directory) {

        ArgumentValidator.assertNotNullReference("directory", directory);

        m_directory = directory;
    }

    public File getDirectory() {
        return m_directory;
    }

    @Override
    public int hashCode() {
        // Only the directory takes part, matching equals. File compares abstract pathnames, so
        // "data" and "./data" count as different.
        return m_directory.hashCode();
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FileConnectionDefinition that = (FileConnectionDefinition) o;

        if (m_directory != null ? !m_directory.equals(that.m_directory) : that.m_directory != null) {
            return false;
        }

        return true;
    }
}
