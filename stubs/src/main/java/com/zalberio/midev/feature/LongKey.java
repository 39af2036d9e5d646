package com.zalberio.midev.feature;

public class LongKey implements IKey {
    public static LongKey valueOf(long a0) { throw new UnsupportedOperationException(); }
    public long getKey() { throw new UnsupportedOperationException(); }
}
