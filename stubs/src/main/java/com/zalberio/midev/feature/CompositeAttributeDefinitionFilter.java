package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import java.util.List;

public class CompositeAttributeDefinitionFilter implements IAttributeDefinitionFilter {
    public CompositeAttributeDefinitionFilter(List<IAttributeDefinitionFilterDefinition> a0, AttributeDefinitionCollection a1) {  }
}
