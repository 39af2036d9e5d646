package com.zalberio.midev.io;

import java.io.File;

public class IOUtilities {
    public static short readUnsignedByte(java.nio.ByteBuffer a0) { throw new UnsupportedOperationException(); }
    public static int readUnsignedShort(java.nio.ByteBuffer a0) { throw new UnsupportedOperationException(); }
    public static long readUnsignedInt(java.nio.ByteBuffer a0) { throw new UnsupportedOperationException(); }
    public static void skipBytes(java.nio.ByteBuffer a0, int a1) { throw new UnsupportedOperationException(); }
    public static File replaceExtension(File a0, String a1) { throw new UnsupportedOperationException(); }
}
