// Stand-in for the absent framework: the description of a feature (attribute definitions and primary key).
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Attribute definitions and primary key metadata shared by the features of one result.
 */
public interface IFeatureMetadata {
    AttributeDefinitionCollection getAttributeDefinitions();

    PrimaryKeyMetadata getPrimaryKeyMetadata();
}
