package com.zalberio.midev.io.channels;

public class NonCachingFileChannelProvider implements IFileChannelProvider {
    public static IFileChannelProvider getInstance() { throw new UnsupportedOperationException(); }
}
