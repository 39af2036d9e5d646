// Stand-in for the absent framework: a recipe for an attribute definition filter, applied to a collection later.
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Describes a filter independently of the attributes it will be applied to.
 */
public interface IAttributeDefinitionFilterDefinition {
    /** Applies this definition to a source collection. */
    IAttributeDefinitionFilter createFilter(AttributeDefinitionCollection source);
}
