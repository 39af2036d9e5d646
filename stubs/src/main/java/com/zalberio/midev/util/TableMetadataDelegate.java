// Stand-in for the absent framework: holds the plain facts of a table's metadata for ITableMetadata implementations.
package com.zalberio.midev.util;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.metadata.Metadata;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A table's description, attributes, key metadata, metadata, indexed attribute names, per-attribute
 * charsets, and per-geometry-attribute envelopes and default views, plus its row count (negative
 * when unknown). Attribute names are matched without regard to case.
 */
public class TableMetadataDelegate {
    private final String m_description;
    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;
    private final Metadata m_metadata;
    private final Collection<String> m_indexedAttributeNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, CharSet> m_charSets = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Envelope> m_envelopes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Envelope> m_defaultViews = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final long m_count;

    /**
     * @param description            table description
     * @param attributeDefinitions   the table's attributes
     * @param primaryKeyMetadata     the table's key metadata
     * @param metadata               the table's metadata (key/value pairs)
     * @param indexedAttributeNames  names of the indexed attributes
     * @param charSets               charset per attribute name
     * @param envelopes              bounds per geometry attribute name (a value may be null)
     * @param defaultViews           default view per geometry attribute name (a value may be null)
     * @param count                  number of rows, negative when unknown
     */
    public TableMetadataDelegate(String description, AttributeDefinitionCollection attributeDefinitions, PrimaryKeyMetadata primaryKeyMetadata, Metadata metadata, Collection<String> indexedAttributeNames, Map<String,CharSet> charSets, Map<String,Envelope> envelopes, Map<String,Envelope> defaultViews, long count) {
        m_description = description;
        m_attributeDefinitions = attributeDefinitions;
        m_primaryKeyMetadata = primaryKeyMetadata;
        m_metadata = metadata;
        m_indexedAttributeNames.addAll(indexedAttributeNames);
        m_charSets.putAll(charSets);
        m_envelopes.putAll(envelopes);
        m_defaultViews.putAll(defaultViews);
        m_count = count;
    }

    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_attributeDefinitions;
    }

    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_primaryKeyMetadata;
    }

    public Metadata getMetadata() {
        return m_metadata;
    }

    public String getDescription() {
        return m_description;
    }

    public boolean isCountKnown() {
        return m_count >= 0;
    }

    /** The row count; negative when unknown. */
    public long getCount() {
        return m_count;
    }

    /** The bounds of the named geometry attribute, or null when it has none. */
    public Envelope getEnvelope(String geometryAttributeName) {
        return m_envelopes.get(geometryAttributeName);
    }

    /** The default view of the named geometry attribute, or null when it has none. */
    public Envelope getDefaultView(String geometryAttributeName) {
        return m_defaultViews.get(geometryAttributeName);
    }

    /** Whether the named attribute was given as indexed. */
    public boolean isIndexed(String attributeName) {
        return m_indexedAttributeNames.contains(attributeName);
    }

    /**
     * Accepts the name of a geometry attribute of the table, or a name that has bounds or a default
     * view.
     *
     * @throws IllegalArgumentException for any other name
     */
    public void assertValidGeometryAttributeName(String geometryAttributeName) {
        if (geometryAttributeName != null) {
            final IAttributeDefinition definition = m_attributeDefinitions.get(geometryAttributeName);
            if ((definition != null && definition.getDataType() == AttributeType.FEATURE_GEOMETRY)
                || m_envelopes.containsKey(geometryAttributeName) || m_defaultViews.containsKey(geometryAttributeName)) {
                return;
            }
        }
        throw new IllegalArgumentException("Invalid geometry column: " + geometryAttributeName);
    }
}
