package com.zalberio.midev.data;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;

public interface ICursor extends IFeatureIterator {
    default AttributeDefinitionCollection getAttributeDefinitions() { throw new UnsupportedOperationException(); }
    default boolean isScrollable() { throw new UnsupportedOperationException(); }
    default boolean hasPrevious() { throw new UnsupportedOperationException(); }
    default IFeature previous() { throw new UnsupportedOperationException(); }
    default boolean isRewindable() { throw new UnsupportedOperationException(); }
    default void rewind() { throw new UnsupportedOperationException(); }
    default boolean isTransient() { throw new UnsupportedOperationException(); }
    default boolean isDisposed() { throw new UnsupportedOperationException(); }
}
