package com.zalberio.midev.util;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.feature.RenameAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.ReorderAttributeDefinitionFilterDefinition;
import com.zalberio.midev.language.filter.SelectList;

public class AttributeDefinitionFilterUtilities {
    public static IAttributeDefinitionFilter createRenameAttributeDefinitionFilter(SelectList a0, AttributeDefinitionCollection a1) { throw new UnsupportedOperationException(); }
    public static RenameAttributeDefinitionFilterDefinition createRenameAttributeDefinitionFilterDefinition(SelectList a0) { throw new UnsupportedOperationException(); }
    public static ReorderAttributeDefinitionFilterDefinition createReorderAttributeDefinitionFilterDefinition(SelectList a0) { throw new UnsupportedOperationException(); }
}
