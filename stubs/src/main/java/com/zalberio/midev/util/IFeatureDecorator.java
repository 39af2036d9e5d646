// Stand-in for the absent framework: turns the leaf objects of an R-tree into geometries and features.
package com.zalberio.midev.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * Gives access to the geometry and the feature behind one leaf entry of an R-tree.
 *
 * @param <T> the type of the R-tree's leaf entries
 */
public interface IFeatureDecorator<T> {

    /**
     * @return the geometry of the entry, or null when it has none (deleted or empty record)
     */
    IFeatureGeometry getFeatureGeometry(T entry);

    /**
     * @return the feature of the entry
     */
    IFeature getFeature(T entry);
}
