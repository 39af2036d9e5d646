package com.zalberio.midev.feature;

public class PrimaryKeyMetadata {
    public static PrimaryKeyMetadata create(KeyType a0, IAttributeDefinition a1) { throw new UnsupportedOperationException(); }
    public KeyType getKeyType() { throw new UnsupportedOperationException(); }
}
