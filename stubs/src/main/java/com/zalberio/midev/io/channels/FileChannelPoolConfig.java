package com.zalberio.midev.io.channels;

public class FileChannelPoolConfig {
    public static FileChannelPoolConfig getDefaultInstance() { throw new UnsupportedOperationException(); }
}
