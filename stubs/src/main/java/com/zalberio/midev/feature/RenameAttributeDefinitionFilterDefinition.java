// Stand-in for the absent framework: renames attributes to the aliases of a select list.
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * A rename recipe: one entry per select-list item, its attribute name and its alias (null when it
 * has none). When the source has exactly one attribute per entry, the entries apply by position;
 * otherwise each alias renames the first not yet renamed source attribute of that name (any case).
 * The order of the attributes is kept.
 */
public class RenameAttributeDefinitionFilterDefinition implements IAttributeDefinitionFilterDefinition {
    private final List<String> m_names;
    private final List<String> m_aliases;

    /**
     * @param names   attribute names, in select-list order
     * @param aliases the alias of each name, or null where there is none
     */
    public RenameAttributeDefinitionFilterDefinition(List<String> names, List<String> aliases) {
        if (names.size() != aliases.size()) {
            throw new IllegalArgumentException("Expected " + names.size() + " aliases, got " + aliases.size());
        }
        m_names = new ArrayList<>(names);
        m_aliases = new ArrayList<>(aliases);
    }

    @Override
    public IAttributeDefinitionFilter createFilter(AttributeDefinitionCollection source) {
        final int size = source.size();
        final int[] indexes = new int[size];
        final String[] newNames = new String[size];
        for (int i = 0; i < size; i++) {
            indexes[i] = i;
        }
        if (m_names.size() == size) {
            for (int i = 0; i < size; i++) {
                newNames[i] = m_aliases.get(i);
            }
        }
        else {
            for (int n = 0; n < m_names.size(); n++) {
                final String alias = m_aliases.get(n);
                if (alias == null) {
                    continue;
                }
                for (int i = 0; i < size; i++) {
                    if (newNames[i] == null && source.get(i).getName().equalsIgnoreCase(m_names.get(n))) {
                        newNames[i] = alias;
                        break;
                    }
                }
            }
        }
        return new IndexMappingAttributeDefinitionFilter(source, indexes, newNames);
    }
}
