// Stand-in for the absent framework: what a table says about itself: columns, key, counts, bounds, geometry kinds, capabilities.
package com.zalberio.midev.data;

import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;

import java.util.Collection;
import java.util.Map;

/**
 * The description of an open table. Methods taking a column name ask about that geometry (or
 * other) column.
 */
public interface ITableMetadata {
    AttributeDefinitionCollection getAttributeDefinitions();

    PrimaryKeyMetadata getPrimaryKeyMetadata();

    /**
     * @return the names the table is known by
     */
    Collection<String> getNames();

    String getDescription();

    boolean isCountKnown();

    /**
     * @return the number of rows (meaningful when {@link #isCountKnown()})
     */
    long getCount();

    Envelope getEnvelope(String geometryAttributeName);

    Envelope getDefaultView(String geometryAttributeName);

    void setDefaultView(String geometryAttributeName, Envelope view);

    boolean isPredominantGeometryTypeKnown(String geometryAttributeName);

    GeometryType getPredominantGeometryType(String geometryAttributeName);

    MVL hasPointGeometries(String geometryAttributeName);

    MVL hasLineGeometries(String geometryAttributeName);

    MVL hasAreaGeometries(String geometryAttributeName);

    MVL hasTextGeometries(String geometryAttributeName);

    /**
     * @return the number of point geometries, or -1 when not known
     */
    default long getNumberOfPointGeometries(String geometryAttributeName) {
        return -1;
    }

    /**
     * @return the number of line geometries, or -1 when not known
     */
    default long getNumberOfLineGeometries(String geometryAttributeName) {
        return -1;
    }

    /**
     * @return the number of area geometries, or -1 when not known
     */
    default long getNumberOfAreaGeometries(String geometryAttributeName) {
        return -1;
    }

    /**
     * @return the number of text geometries, or -1 when not known
     */
    default long getNumberOfTextGeometries(String geometryAttributeName) {
        return -1;
    }

    boolean supportsAdd();

    boolean supportsRemove();

    Metadata getMetadata();

    /**
     * @return the languages the table's searches accept, each with what is supported of it
     */
    Map<ILanguage,ILanguageCapabilities> getSupportedLanguages();

    Map<CursorProperties,Object> getSupportedCursorProperties();

    boolean isIndexed(String attributeName);

    CharSet getCharSet(String attributeName);

    boolean isReadOnly();
}
