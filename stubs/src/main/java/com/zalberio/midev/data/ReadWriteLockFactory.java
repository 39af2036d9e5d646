// Stand-in for the absent framework: hands out one ReadWriteLock per file (by canonical path) within the JVM.
package com.zalberio.midev.data;

import com.google.common.collect.MapMaker;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentMap;

/**
 * Gives every caller that names the same file the same {@link ReadWriteLock}, so that all
 * readers and writers of a table in this JVM share one lock. A lock no one holds a reference to
 * any more is forgotten.
 */
public class ReadWriteLockFactory {
    private static final ConcurrentMap<String,ReadWriteLock> LOCKS = new MapMaker().weakValues().makeMap();

    /**
     * @param file the table file
     * @return the lock of that file
     */
    public static ReadWriteLock createLock(File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        }
        catch (IOException e) {
            path = file.getAbsolutePath();
        }
        return LOCKS.computeIfAbsent(path, key -> new ReadWriteLock());
    }
}
