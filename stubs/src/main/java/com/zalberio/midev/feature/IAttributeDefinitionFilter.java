// Stand-in for the absent framework: a projection of an attribute definition collection (remove, rename, reorder).
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Turns a source attribute definition collection into a result collection, and tells for each
 * result attribute which source attribute it shows.
 */
public interface IAttributeDefinitionFilter {
    /**
     * The result attributes. This is the filter's own collection: attributes a caller appends to it
     * later are shown under their own name ({@link #getSourceIndex(int)} returns -1 for them).
     */
    AttributeDefinitionCollection getAttributeDefinitionCollection();

    /** The collection the filter was built on. */
    AttributeDefinitionCollection getSourceAttributeDefinitionCollection();

    /**
     * Index in the source collection of the attribute shown at the given result index, or -1 when
     * that result attribute was not produced by this filter.
     */
    int getSourceIndex(int index);
}
