// Stand-in for the absent framework: an attribute filter that leaves out the named attributes.
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.IntStream;

/**
 * Keeps the source attributes in order except those whose name (in any case) is in the given set.
 */
public class RemoveAttributeDefinitionFilter extends IndexMappingAttributeDefinitionFilter {

    public RemoveAttributeDefinitionFilter(Set<String> removedNames, AttributeDefinitionCollection source) {
        super(source, keptIndexes(removedNames, source), null);
    }

    private static int[] keptIndexes(Set<String> removedNames, AttributeDefinitionCollection source) {
        final Set<String> removed = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        removed.addAll(removedNames);
        return IntStream.range(0, source.size())
            .filter(i -> !removed.contains(source.get(i).getName()))
            .toArray();
    }
}
