package com.zalberio.midev.util;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.io.CharSet;
import java.util.Collection;
import com.zalberio.midev.geometry.Envelope;
import java.util.Map;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;

public class TableMetadataDelegate {
    public TableMetadataDelegate(String a0, AttributeDefinitionCollection a1, PrimaryKeyMetadata a2, Metadata a3, Collection<String> a4, Map<String,CharSet> a5, Map<String,Envelope> a6, Map<String,Envelope> a7, long a8) {  }
    public AttributeDefinitionCollection getAttributeDefinitions() { throw new UnsupportedOperationException(); }
    public PrimaryKeyMetadata getPrimaryKeyMetadata() { throw new UnsupportedOperationException(); }
    public Metadata getMetadata() { throw new UnsupportedOperationException(); }
    public String getDescription() { throw new UnsupportedOperationException(); }
    public boolean isCountKnown() { throw new UnsupportedOperationException(); }
    public long getCount() { throw new UnsupportedOperationException(); }
    public Envelope getEnvelope(String a0) { throw new UnsupportedOperationException(); }
    public Envelope getDefaultView(String a0) { throw new UnsupportedOperationException(); }
    public boolean isIndexed(String a0) { throw new UnsupportedOperationException(); }
    public void assertValidGeometryAttributeName(String a0) { throw new UnsupportedOperationException(); }
}
