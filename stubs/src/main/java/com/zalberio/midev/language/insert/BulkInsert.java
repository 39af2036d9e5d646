// Stand-in for the absent framework: an insert request carrying a collection of features to add.
package com.zalberio.midev.language.insert;

import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.language.IInsert;

/**
 * Inserts every feature of a collection.
 */
public class BulkInsert implements IInsert {
    private final IFeatureCollection m_features;

    public BulkInsert(IFeatureCollection features) {
        m_features = features;
    }

    public IFeatureCollection getFeatures() {
        return m_features;
    }
}
