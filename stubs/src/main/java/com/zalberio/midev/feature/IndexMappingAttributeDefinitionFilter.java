// Stand-in for the absent framework: the common form of the remove, rename and reorder filters.
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter given by the source index of each result attribute and, optionally, a new name for it.
 */
class IndexMappingAttributeDefinitionFilter implements IAttributeDefinitionFilter {
    private final AttributeDefinitionCollection m_source;
    private final AttributeDefinitionCollection m_result;
    private final int[] m_sourceIndexes;

    /**
     * @param source        the source attributes
     * @param sourceIndexes for each result attribute, its index in the source
     * @param newNames      for each result attribute, its new name or null to keep the name; or null
     *                      to keep every name
     */
    IndexMappingAttributeDefinitionFilter(AttributeDefinitionCollection source, int[] sourceIndexes, String[] newNames) {
        m_source = source;
        m_sourceIndexes = sourceIndexes.clone();
        final List<IAttributeDefinition> result = new ArrayList<>(sourceIndexes.length);
        for (int i = 0; i < sourceIndexes.length; i++) {
            final IAttributeDefinition definition = source.get(sourceIndexes[i]);
            final String newName = newNames == null ? null : newNames[i];
            result.add(newName == null || newName.equals(definition.getName()) ? definition : new RenamedAttributeDefinition(definition, newName));
        }
        m_result = new AttributeDefinitionCollection(result);
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitionCollection() {
        return m_result;
    }

    @Override
    public AttributeDefinitionCollection getSourceAttributeDefinitionCollection() {
        return m_source;
    }

    @Override
    public int getSourceIndex(int index) {
        return index >= 0 && index < m_sourceIndexes.length ? m_sourceIndexes[index] : -1;
    }

    /**
     * An attribute definition under another name.
     */
    private static final class RenamedAttributeDefinition implements IAttributeDefinition {
        private final IAttributeDefinition m_definition;
        private final String m_name;

        RenamedAttributeDefinition(IAttributeDefinition definition, String name) {
            m_definition = definition;
            m_name = name;
        }

        @Override
        public String getName() {
            return m_name;
        }

        @Override
        public AttributeType getDataType() {
            return m_definition.getDataType();
        }

        @Override
        public int getWidth() {
            return m_definition.getWidth();
        }

        @Override
        public int getDecimals() {
            return m_definition.getDecimals();
        }

        @Override
        public boolean isReadOnly() {
            return m_definition.isReadOnly();
        }

        @Override
        public boolean isUnique() {
            return m_definition.isUnique();
        }

        @Override
        public String toString() {
            return m_name + " (" + m_definition + ")";
        }
    }
}
