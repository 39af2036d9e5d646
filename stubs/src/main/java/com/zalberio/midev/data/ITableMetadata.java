package com.zalberio.midev.data;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.io.CharSet;
import java.util.Collection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.type.MVL;
import java.util.Map;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;

public interface ITableMetadata {
    default AttributeDefinitionCollection getAttributeDefinitions() { throw new UnsupportedOperationException(); }
    default PrimaryKeyMetadata getPrimaryKeyMetadata() { throw new UnsupportedOperationException(); }
    default Collection<String> getNames() { throw new UnsupportedOperationException(); }
    default String getDescription() { throw new UnsupportedOperationException(); }
    default boolean isCountKnown() { throw new UnsupportedOperationException(); }
    default long getCount() { throw new UnsupportedOperationException(); }
    default Envelope getEnvelope(String a0) { throw new UnsupportedOperationException(); }
    default Envelope getDefaultView(String a0) { throw new UnsupportedOperationException(); }
    default void setDefaultView(String a0, Envelope a1) { throw new UnsupportedOperationException(); }
    default boolean isPredominantGeometryTypeKnown(String a0) { throw new UnsupportedOperationException(); }
    default GeometryType getPredominantGeometryType(String a0) { throw new UnsupportedOperationException(); }
    default MVL hasPointGeometries(String a0) { throw new UnsupportedOperationException(); }
    default MVL hasLineGeometries(String a0) { throw new UnsupportedOperationException(); }
    default MVL hasAreaGeometries(String a0) { throw new UnsupportedOperationException(); }
    default MVL hasTextGeometries(String a0) { throw new UnsupportedOperationException(); }
    default long getNumberOfPointGeometries(String a0) { throw new UnsupportedOperationException(); }
    default long getNumberOfLineGeometries(String a0) { throw new UnsupportedOperationException(); }
    default long getNumberOfAreaGeometries(String a0) { throw new UnsupportedOperationException(); }
    default long getNumberOfTextGeometries(String a0) { throw new UnsupportedOperationException(); }
    default boolean supportsAdd() { throw new UnsupportedOperationException(); }
    default boolean supportsRemove() { throw new UnsupportedOperationException(); }
    default Metadata getMetadata() { throw new UnsupportedOperationException(); }
    default Map<ILanguage,ILanguageCapabilities> getSupportedLanguages() { throw new UnsupportedOperationException(); }
    default Map<CursorProperties,Object> getSupportedCursorProperties() { throw new UnsupportedOperationException(); }
    default boolean isIndexed(String a0) { throw new UnsupportedOperationException(); }
    default CharSet getCharSet(String a0) { throw new UnsupportedOperationException(); }
    default boolean isReadOnly() { throw new UnsupportedOperationException(); }
}
