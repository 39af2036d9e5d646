// Stand-in for the absent framework: orders attributes as the items of a select list.
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * A reorder recipe: the attribute names in the wanted order. Each name takes the first source
 * attribute of that name (any case) not taken yet; names without a source attribute are skipped,
 * and source attributes no name takes follow in their own order.
 */
public class ReorderAttributeDefinitionFilterDefinition implements IAttributeDefinitionFilterDefinition {
    private final List<String> m_names;

    public ReorderAttributeDefinitionFilterDefinition(List<String> names) {
        m_names = new ArrayList<>(names);
    }

    @Override
    public IAttributeDefinitionFilter createFilter(AttributeDefinitionCollection source) {
        final int size = source.size();
        final boolean[] taken = new boolean[size];
        final int[] indexes = new int[size];
        int count = 0;
        for (String name : m_names) {
            for (int i = 0; i < size; i++) {
                if (!taken[i] && source.get(i).getName().equalsIgnoreCase(name)) {
                    taken[i] = true;
                    indexes[count++] = i;
                    break;
                }
            }
        }
        for (int i = 0; i < size; i++) {
            if (!taken[i]) {
                indexes[count++] = i;
            }
        }
        return new IndexMappingAttributeDefinitionFilter(source, indexes, null);
    }
}
