package com.zalberio.midev.io;

public enum CharSet {
    UTF_16;
    public static CharSet getCharSet(int a0) { throw new UnsupportedOperationException(); }
    public String getJavaIOEncoding() { throw new UnsupportedOperationException(); }
    public String getJavaNIOEncoding() { throw new UnsupportedOperationException(); }
    public boolean isUTF() { throw new UnsupportedOperationException(); }
}
