package com.zalberio.midev.io.channels;

import java.io.File;
import java.util.List;

public class FileChannelPool implements IFileChannelProvider {
    public FileChannelPool(FileChannelPoolConfig a0) {  }
    public boolean isEnabled() { throw new UnsupportedOperationException(); }
    public void setEnabled(boolean a0) { throw new UnsupportedOperationException(); }
    public void setConfiguration(File a0) { throw new UnsupportedOperationException(); }
    public void setConfiguration(FileChannelPoolConfig a0) { throw new UnsupportedOperationException(); }
    public void clear() { throw new UnsupportedOperationException(); }
    public void clear(List<File> a0) { throw new UnsupportedOperationException(); }
    public FileChannelPoolStatistics getStatistics() { throw new UnsupportedOperationException(); }
}
