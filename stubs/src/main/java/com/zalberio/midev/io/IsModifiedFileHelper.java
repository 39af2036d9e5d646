// Stand-in for the absent framework: tells whether any of a set of files changed since it was registered.
package com.zalberio.midev.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records files with their last-modified time and size, and reports whether any of them has
 * changed (been modified, resized, created or deleted) since.
 */
public class IsModifiedFileHelper {

    private final List<FileState> m_files = new ArrayList<>();

    public IsModifiedFileHelper() {
    }

    /** Starts tracking the file as it is now. */
    public void register(File file) {
        m_files.add(new FileState(file));
    }

    /** Whether any registered file differs from its state when registered. */
    public boolean isModified() {
        for (FileState state : m_files) {
            if (state.isModified()) {
                return true;
            }
        }
        return false;
    }

    private static final class FileState {
        private final File m_file;
        private final boolean m_exists;
        private final long m_lastModified;
        private final long m_length;

        FileState(File file) {
            m_file = file;
            m_exists = file.exists();
            m_lastModified = file.lastModified();
            m_length = file.length();
        }

        boolean isModified() {
            return m_file.exists() != m_exists
                    || m_file.lastModified() != m_lastModified
                    || m_file.length() != m_length;
        }
    }
}
