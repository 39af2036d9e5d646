// Stand-in for the absent framework: applies several attribute filter definitions one after the other.
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies each definition to the result of the previous one, starting with the source.
 */
public class CompositeAttributeDefinitionFilter implements IAttributeDefinitionFilter {
    private final AttributeDefinitionCollection m_source;
    private final List<IAttributeDefinitionFilter> m_filters = new ArrayList<>();

    public CompositeAttributeDefinitionFilter(List<IAttributeDefinitionFilterDefinition> definitions, AttributeDefinitionCollection source) {
        m_source = source;
        AttributeDefinitionCollection current = source;
        for (IAttributeDefinitionFilterDefinition definition : definitions) {
            final IAttributeDefinitionFilter filter = definition.createFilter(current);
            m_filters.add(filter);
            current = filter.getAttributeDefinitionCollection();
        }
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitionCollection() {
        return m_filters.isEmpty() ? m_source : m_filters.get(m_filters.size() - 1).getAttributeDefinitionCollection();
    }

    @Override
    public AttributeDefinitionCollection getSourceAttributeDefinitionCollection() {
        return m_source;
    }

    @Override
    public int getSourceIndex(int index) {
        if (m_filters.isEmpty()) {
            return index < m_source.size() ? index : -1;
        }
        int result = index;
        for (int i = m_filters.size() - 1; i >= 0 && result >= 0; i--) {
            result = m_filters.get(i).getSourceIndex(result);
        }
        return result;
    }
}
