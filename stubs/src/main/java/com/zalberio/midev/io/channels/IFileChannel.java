package com.zalberio.midev.io.channels;

import java.io.File;
import java.io.IOException;

public interface IFileChannel extends AutoCloseable {
    default File getFile() { throw new UnsupportedOperationException(); }
    default int read(java.nio.ByteBuffer a0, long a1) throws IOException { throw new UnsupportedOperationException(); }
    default void close() { throw new UnsupportedOperationException(); }
}
