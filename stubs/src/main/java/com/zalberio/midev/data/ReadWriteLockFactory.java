package com.zalberio.midev.data;

import java.io.File;

public class ReadWriteLockFactory {
    public static ReadWriteLock createLock(File a0) { throw new UnsupportedOperationException(); }
}
