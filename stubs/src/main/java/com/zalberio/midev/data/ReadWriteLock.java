package com.zalberio.midev.data;

public class ReadWriteLock {
    public void lockRead() { throw new UnsupportedOperationException(); }
    public void unlockRead() { throw new UnsupportedOperationException(); }
    public void lockWrite() { throw new UnsupportedOperationException(); }
    public void unlockWrite() { throw new UnsupportedOperationException(); }
}
