// Stand-in for the absent framework: a search result read feature by feature.
package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * The result of a search: its attributes and its features, read forward (and, where supported,
 * backward or again from the start). Dispose it when done.
 */
public interface ICursor extends IFeatureIterator {
    /** The attributes of the features the cursor returns. */
    AttributeDefinitionCollection getAttributeDefinitions();

    /** Whether previous() is supported. */
    boolean isScrollable();

    boolean hasPrevious();

    IFeature previous();

    /** Whether rewind() is supported. */
    boolean isRewindable();

    /** Goes back to before the first feature. */
    void rewind();

    /** Whether the returned features are valid only until the cursor moves on (copy them to keep them). */
    boolean isTransient();

    boolean isDisposed();
}
