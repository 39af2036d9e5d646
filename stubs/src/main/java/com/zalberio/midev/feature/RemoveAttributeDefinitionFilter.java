package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import java.util.Set;

public class RemoveAttributeDefinitionFilter implements IAttributeDefinitionFilter {
    public RemoveAttributeDefinitionFilter(Set<String> a0, AttributeDefinitionCollection a1) {  }
}
