package com.zalberio.midev.feature;

public interface IAttributeDefinition {
    default String getName() { throw new UnsupportedOperationException(); }
    default AttributeType getDataType() { throw new UnsupportedOperationException(); }
    default int getWidth() { throw new UnsupportedOperationException(); }
    default int getDecimals() { throw new UnsupportedOperationException(); }
    default boolean isReadOnly() { throw new UnsupportedOperationException(); }
    default boolean isUnique() { throw new UnsupportedOperationException(); }
}
