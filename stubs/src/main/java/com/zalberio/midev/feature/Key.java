package com.zalberio.midev.feature;

public class Key implements IKey {
    public static IKey valueOf(String a0) { throw new UnsupportedOperationException(); }
}
