package com.zalberio.midev.io.channels;

import java.io.File;

public interface IFileChannelProvider {
    default IFileChannel get(File a0) { throw new UnsupportedOperationException(); }
}
