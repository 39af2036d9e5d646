// Stand-in for the absent framework: builds attribute definition filters that apply a select list's order and aliases.
package com.zalberio.midev.util;

import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.feature.RenameAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.ReorderAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters from select lists: renaming attributes to their aliases, and ordering attributes as the
 * select list names them.
 */
public final class AttributeDefinitionFilterUtilities {
    private AttributeDefinitionFilterUtilities() {
    }

    /**
     * A filter that renames the given attributes to the aliases of the select list (see
     * {@link RenameAttributeDefinitionFilterDefinition} for how entries meet attributes).
     */
    public static IAttributeDefinitionFilter createRenameAttributeDefinitionFilter(SelectList selectList, AttributeDefinitionCollection attributeDefinitions) {
        return createRenameAttributeDefinitionFilterDefinition(selectList).createFilter(attributeDefinitions);
    }

    /** A recipe renaming attributes to the aliases of the select list. */
    public static RenameAttributeDefinitionFilterDefinition createRenameAttributeDefinitionFilterDefinition(SelectList selectList) {
        final List<String> names = new ArrayList<>(selectList.size());
        final List<String> aliases = new ArrayList<>(selectList.size());
        for (QueryAttribute attribute : selectList) {
            names.add(attribute.getAttributeName());
            aliases.add(attribute.getAlias());
        }
        return new RenameAttributeDefinitionFilterDefinition(names, aliases);
    }

    /** A recipe ordering attributes as the select list names them. */
    public static ReorderAttributeDefinitionFilterDefinition createReorderAttributeDefinitionFilterDefinition(SelectList selectList) {
        final List<String> names = new ArrayList<>(selectList.size());
        for (QueryAttribute attribute : selectList) {
            names.add(attribute.getAttributeName());
        }
        return new ReorderAttributeDefinitionFilterDefinition(names);
    }
}
