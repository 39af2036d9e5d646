package com.zalberio.midev.data;

public class CursorUtilities {
    public static void disposeQuietly(ICursor a0) { throw new UnsupportedOperationException(); }
}
