package com.zalberio.midev.io;

import java.io.File;
import java.io.RandomAccessFile;

public class FileUtilities {
    public static File getActualFile(File a0) { throw new UnsupportedOperationException(); }
    public static File getRequiredActualFile(File a0) { throw new UnsupportedOperationException(); }
    public static File getFileWithExtension(File a0, String a1, String a2) { throw new UnsupportedOperationException(); }
    public static RandomAccessFile openRandomAccessFile(File a0) { throw new UnsupportedOperationException(); }
}
