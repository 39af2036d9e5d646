// Stand-in for the absent framework: wildcard handling for select lists.
package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Helpers for {@link SelectList}.
 */
public class SelectListUtilities {

    /**
     * @return true when an entry is "*" or "t.*"
     */
    public static boolean hasWildcards(SelectList selectList) {
        for (QueryAttribute attribute : selectList) {
            if (attribute.isWildcard()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces each wildcard by the names of all the given columns, in their order ("t.*" gives
     * "t.name" for each); other entries are kept as they are.
     *
     * @return a new select list without wildcards
     */
    public static SelectList expandWildcardAttributes(SelectList selectList, AttributeDefinitionCollection attributeDefinitions) {
        SelectList expanded = new SelectList();
        for (QueryAttribute attribute : selectList) {
            if (attribute.isWildcard()) {
                String name = attribute.getAttributeName();
                String prefix = name.substring(0, name.length() - 1);
                for (IAttributeDefinition definition : attributeDefinitions) {
                    expanded.add(new QueryAttribute(prefix + definition.getName(), null));
                }
            }
            else {
                expanded.add(attribute);
            }
        }
        return expanded;
    }
}
