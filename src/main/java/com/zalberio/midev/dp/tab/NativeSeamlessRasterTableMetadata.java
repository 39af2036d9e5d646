/*
 * Combines a table's metadata with raster metadata into one object that answers both the table and
 * the raster metadata interfaces. Every table query, including setting the default view, is
 * forwarded unchanged to the wrapped table metadata, and only getRasterMetadata reads the second
 * object. Neither reference is checked when stored, so the answers reflect whatever state the
 * wrapped instances hold at the time they are asked.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.IRasterTableMetadata;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.IUpdateableTableMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.raster.core.IRasterMetadata;
import com.zalberio.midev.type.MVL;

import java.util.Collection;
import java.util.Map;

/**
 * Metadata for a native (MapInfo) seamless raster table.
 *
 */
final class NativeSeamlessRasterTableMetadata implements ITableMetadata, IUpdateableTableMetadata, IRasterTableMetadata {

    /**
     * Receives all table-level calls; its answers, and any exceptions it throws, pass straight
     * through to the caller.
     */
    private final ITableMetadata m_tableMetadata;
    /**
     * Held only to be returned by getRasterMetadata; no other method here consults it.
     */
    private final IRasterMetadata m_rasterMetadata;

    /**
     * Neither argument is checked for null: a null table metadata surfaces later as a
     * NullPointerException on the first forwarded call, and a null raster metadata is simply
     * handed back by getRasterMetadata.
     */
    NativeSeamlessRasterTableMetadata(final ITableMetadata tableMetadata, final IRasterMetadata rasterMetadata) {
        m_tableMetadata = tableMetadata;
        m_rasterMetadata = rasterMetadata;
    }

    @Override
    public IRasterMetadata getRasterMetadata() {
        return m_rasterMetadata;
    }

    @Override
    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages() {
        return m_tableMetadata.getSupportedLanguages();
    }

    @Override
    public Map<CursorProperties, Object> getSupportedCursorProperties() {
        return m_tableMetadata.getSupportedCursorProperties();
    }

    @Override
    public boolean isIndexed(final String attributeName) {
        return m_tableMetadata.isIndexed(attributeName);
    }

    @Override
    public CharSet getCharSet(final String attributeName) {
        return m_tableMetadata.getCharSet(attributeName);
    }

    /**
     * Writes through to the wrapped metadata, so the change is visible to anyone else holding that
     * same instance.
     */
    @Override
    public void setDefaultView(final String geometryAttributeName, final Envelope view) {
        m_tableMetadata.setDefaultView(geometryAttributeName, view);
    }

    /**
     * Read-only status comes straight from the wrapped metadata and is not combined with the
     * answer from supportsUpdate.
     */
    @Override
    public boolean isReadOnly() {
        return m_tableMetadata.isReadOnly();
    }

    /**
     * The wrapped field is typed only as ITableMetadata, so update support is reported only when
     * it also implements the updateable interface; otherwise the answer is false rather than an
     * exception.
     */
    @Override
    public boolean supportsUpdate() {
        if (m_tableMetadata instanceof IUpdateableTableMetadata) {
            return ((IUpdateableTableMetadata)m_tableMetadata).supportsUpdate();
        } else {
            return false;
        }
    }

    @Override
    public Collection<String> getNames() {
        return m_tableMetadata.getNames();
    }

    @Override
    public String getDescription() {
        return m_tableMetadata.getDescription();
    }

    @Override
    public boolean isCountKnown() {
        return m_tableMetadata.isCountKnown();
    }

    @Override
    public long getCount() {
        return m_tableMetadata.getCount();
    }

    @Override
    public Envelope getEnvelope(final String geometryAttributeName) {
        return m_tableMetadata.getEnvelope(geometryAttributeName);
    }

    @Override
    public Envelope getDefaultView(final String geometryAttributeName) {
        return m_tableMetadata.getDefaultView(geometryAttributeName);
    }

    @Override
    public boolean isPredominantGeometryTypeKnown(final String geometryAttributeName) {
        return m_tableMetadata.isPredominantGeometryTypeKnown(geometryAttributeName);
    }

    @Override
    public GeometryType getPredominantGeometryType(final String geometryAttributeName) {
        return m_tableMetadata.getPredominantGeometryType(geometryAttributeName);
    }

    @Override
    public MVL hasPointGeometries(final String geometryAttributeName) {
        return m_tableMetadata.hasPointGeometries(geometryAttributeName);
    }

    @Override
    public MVL hasLineGeometries(final String geometryAttributeName) {
        return m_tableMetadata.hasLineGeometries(geometryAttributeName);
    }

    @Override
    public MVL hasAreaGeometries(final String geometryAttributeName) {
        return m_tableMetadata.hasAreaGeometries(geometryAttributeName);
    }

    @Override
    public MVL hasTextGeometries(final String geometryAttributeName) {
        return m_tableMetadata.hasTextGeometries(geometryAttributeName);
    }

    @Override
    public boolean supportsAdd() {
        return m_tableMetadata.supportsAdd();
    }

    @Override
    public boolean supportsRemove() {
        return m_tableMetadata.supportsRemove();
    }

    @Override
    public Metadata getMetadata() {
        return m_tableMetadata.getMetadata();
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_tableMetadata.getAttributeDefinitions();
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_tableMetadata.getPrimaryKeyMetadata();
    }

}
