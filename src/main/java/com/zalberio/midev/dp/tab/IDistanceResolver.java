package com.zalberio.midev.dp.tab;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.unit.Length;

/**
 * Interface to allow features to give us a Length in a fixed unit (the returned distance unit).
 *
 */
public interface IDistanceResolver {

    /**
     * Gets a length from the feature
     * @param feature row to resolve
     * @return the distance associated with this row.
     */
    Length getDistance(IFeature feature);
}
