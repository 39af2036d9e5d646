// Stand-in for the absent framework: the metadata of features projected through an attribute definition filter.
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.IAttributeDefinitionFilter;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;

/**
 * Metadata whose attributes are the result of a filter, with the primary key of the source
 * metadata. It also works out, for a source feature, which of its attributes each result attribute
 * shows.
 */
public class MappedFeatureMetadata implements IFeatureMetadata {
    private final IAttributeDefinitionFilter m_filter;
    private final IFeatureMetadata m_sourceMetadata;
    // the mapping for the attributes of the last source feature seen
    private volatile Mapping m_lastMapping;

    public MappedFeatureMetadata(IAttributeDefinitionFilter filter, IFeatureMetadata sourceMetadata) {
        m_filter = filter;
        m_sourceMetadata = sourceMetadata;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_filter.getAttributeDefinitionCollection();
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_sourceMetadata.getPrimaryKeyMetadata();
    }

    /**
     * For each result attribute, the index of the attribute of a source feature with the given
     * attributes that it shows. A result attribute shows the source attribute the filter names
     * (found by position when the feature's attribute there has that name, otherwise by name); a
     * result attribute the filter did not produce shows the feature's attribute of the same name.
     *
     * @throws AttributeNotFoundException when the feature lacks an attribute
     */
    int[] getSourceIndexes(AttributeDefinitionCollection featureAttributes) {
        final AttributeDefinitionCollection result = m_filter.getAttributeDefinitionCollection();
        final Mapping last = m_lastMapping;
        if (last != null && last.m_featureAttributes == featureAttributes
            && last.m_featureSize == featureAttributes.size() && last.m_indexes.length == result.size()) {
            return last.m_indexes;
        }
        final AttributeDefinitionCollection source = m_filter.getSourceAttributeDefinitionCollection();
        final int[] indexes = new int[result.size()];
        for (int i = 0; i < indexes.length; i++) {
            final int sourceIndex = m_filter.getSourceIndex(i);
            final String name = sourceIndex >= 0 ? source.get(sourceIndex).getName() : result.get(i).getName();
            final int position = sourceIndex >= 0 ? sourceIndex : i;
            if (position < featureAttributes.size() && featureAttributes.get(position).getName().equalsIgnoreCase(name)) {
                indexes[i] = position;
            }
            else {
                indexes[i] = featureAttributes.indexOf(name);
                if (indexes[i] < 0) {
                    throw new AttributeNotFoundException(name);
                }
            }
        }
        m_lastMapping = new Mapping(featureAttributes, indexes);
        return indexes;
    }

    private static final class Mapping {
        private final AttributeDefinitionCollection m_featureAttributes;
        private final int m_featureSize;
        private final int[] m_indexes;

        Mapping(AttributeDefinitionCollection featureAttributes, int[] indexes) {
            m_featureAttributes = featureAttributes;
            m_featureSize = featureAttributes.size();
            m_indexes = indexes;
        }
    }
}
