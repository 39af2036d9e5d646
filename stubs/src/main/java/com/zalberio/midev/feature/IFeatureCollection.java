// Stand-in for the absent framework: an in-memory collection of features sharing one metadata.
package com.zalberio.midev.feature;

/**
 * A collection of features with common metadata.
 */
public interface IFeatureCollection {
    void add(IFeature feature);

    IFeatureMetadata getMetadata();

    IFeatureIterator iterator();
}
