// Stand-in for the host platform's raster table handler: opens a RASTER .tab as a row-less table carrying its raster metadata.
package com.zalberio.midev.host;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.IRasterTableMetadata;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.tab.ITableHandler;
import com.zalberio.midev.dp.tab.NativeDataProvider;
import com.zalberio.midev.dp.tab.NativeDataSource;
import com.zalberio.midev.dp.tab.NativeTableDefinition;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.dp.tab.tab.RasterInfo;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.raster.core.IRasterMetadata;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.util.EmptyCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens {@code Type "RASTER"} tables. The table has no columns and no rows; its metadata
 * implements {@link IRasterTableMetadata} and gives a {@link TabRasterMetadata} built from the
 * header's raster info, so seamless tables of rasters open.
 */
public final class RasterTableHandler implements ITableHandler {

    private static final Logger LOG = LoggerFactory.getLogger(RasterTableHandler.class);

    @Override
    public IDataSourceTable openTable(NativeDataSource dataSource, NativeTableDefinition definition, TABFile tabFile) {
        if (tabFile.getTabType() != NativeType.RASTER) {
            return null;
        }
        RasterInfo info = tabFile.getRasterInfo();
        TabRasterMetadata rasterMetadata = new TabRasterMetadata(
            new File(definition.getDirectory(), info.getRasterFileName()), info.getRasterCoordSys(),
            info.getRasterRegistrationInfo());
        RasterMetadata metadata = new RasterMetadata(definition.getTableName(), tabFile, rasterMetadata);
        return new RasterTable(new DataSourceTableSupport(dataSource, definition, metadata, LOG));
    }

    /**
     * The raster part of a raster table's metadata: the image file, its coordinate system, its
     * registration (control points).
     */
    public static final class TabRasterMetadata implements IRasterMetadata {
        private final File m_rasterFile;
        private final CoordSys m_coordSys;
        private final RasterRegistrationInfo m_registrationInfo;

        TabRasterMetadata(File rasterFile, CoordSys coordSys, RasterRegistrationInfo registrationInfo) {
            m_rasterFile = rasterFile;
            m_coordSys = coordSys;
            m_registrationInfo = registrationInfo;
        }

        /** @return the image file, resolved against the folder of the .tab */
        public File getRasterFile() {
            return m_rasterFile;
        }

        public CoordSys getCoordSys() {
            return m_coordSys;
        }

        /** @return the control points, or null when the header has none */
        public RasterRegistrationInfo getRegistrationInfo() {
            return m_registrationInfo;
        }

        @Override
        public String toString() {
            return "Raster " + m_rasterFile + " " + m_coordSys + " " + m_registrationInfo;
        }
    }

    /** A read-only table with no rows. */
    private static final class RasterTable implements IDataSourceTable {
        private final DataSourceTableSupport m_support;

        RasterTable(DataSourceTableSupport support) {
            m_support = support;
        }

        @Override
        public ITableDefinition getDefinition() {
            return m_support.getTableDefinition();
        }

        @Override
        public ITableMetadata getMetadata() {
            return m_support.getTableMetadata();
        }

        @Override
        public IFeatureIterator iterator() {
            return search(null, null);
        }

        @Override
        public ICursor search(ISearch search) {
            return search(search, null);
        }

        @Override
        public ICursor search(ISearch search, Map<CursorProperties, Object> cursorProperties) {
            return new EmptyCursor(getMetadata().getAttributeDefinitions());
        }

        @Override
        public void close() {
            m_support.close(this);
        }

        @Override
        public void add(IDataSourceTableListener listener) {
            m_support.add(listener);
        }

        @Override
        public void remove(IDataSourceTableListener listener) {
            m_support.remove(listener);
        }

        @Override
        public LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view) {
            throw new UnsupportedOperationException();
        }
    }

    /** Metadata of a raster table: no columns, no rows, no vector geometries, no search capabilities. */
    private static final class RasterMetadata implements ITableMetadata, IRasterTableMetadata {
        private final String m_tableName;
        private final TABFile m_tabFile;
        private final IRasterMetadata m_rasterMetadata;
        private final AttributeDefinitionCollection m_attributeDefinitions =
            new AttributeDefinitionCollection(new ArrayList<>());
        private final Map<ILanguage, ILanguageCapabilities> m_languages =
            Collections.singletonMap(FilterLanguage.getInstance(), new FilterCapabilities.Builder().build());

        RasterMetadata(String tableName, TABFile tabFile, IRasterMetadata rasterMetadata) {
            m_tableName = tableName;
            m_tabFile = tabFile;
            m_rasterMetadata = rasterMetadata;
        }

        @Override
        public IRasterMetadata getRasterMetadata() {
            return m_rasterMetadata;
        }

        @Override
        public AttributeDefinitionCollection getAttributeDefinitions() {
            return m_attributeDefinitions;
        }

        @Override
        public PrimaryKeyMetadata getPrimaryKeyMetadata() {
            return NativeDataProvider.PRIMARY_KEY_METADATA;
        }

        @Override
        public Collection<String> getNames() {
            return Collections.emptySet();
        }

        @Override
        public String getDescription() {
            return m_tabFile.getDescription() != null ? m_tabFile.getDescription() : m_tableName;
        }

        @Override
        public boolean isCountKnown() {
            return true;
        }

        @Override
        public long getCount() {
            return 0;
        }

        /** The header holds no image size, so the raster's bounds are not known here. */
        @Override
        public Envelope getEnvelope(String geometryAttributeName) {
            return null;
        }

        @Override
        public Envelope getDefaultView(String geometryAttributeName) {
            return null;
        }

        @Override
        public void setDefaultView(String geometryAttributeName, Envelope view) {
            throw new UnsupportedOperationException("Raster table " + m_tableName + " is read-only");
        }

        @Override
        public boolean isPredominantGeometryTypeKnown(String geometryAttributeName) {
            return false;
        }

        @Override
        public GeometryType getPredominantGeometryType(String geometryAttributeName) {
            return null;
        }

        @Override
        public MVL hasPointGeometries(String geometryAttributeName) {
            return MVL.FALSE;
        }

        @Override
        public MVL hasLineGeometries(String geometryAttributeName) {
            return MVL.FALSE;
        }

        @Override
        public MVL hasAreaGeometries(String geometryAttributeName) {
            return MVL.FALSE;
        }

        @Override
        public MVL hasTextGeometries(String geometryAttributeName) {
            return MVL.FALSE;
        }

        @Override
        public boolean supportsAdd() {
            return false;
        }

        @Override
        public boolean supportsRemove() {
            return false;
        }

        @Override
        public Metadata getMetadata() {
            return m_tabFile.getMetadata();
        }

        @Override
        public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages() {
            return m_languages;
        }

        @Override
        public Map<CursorProperties, Object> getSupportedCursorProperties() {
            return Collections.emptyMap();
        }

        @Override
        public boolean isIndexed(String attributeName) {
            return false;
        }

        @Override
        public CharSet getCharSet(String attributeName) {
            return m_tabFile.getCharSet();
        }

        @Override
        public boolean isReadOnly() {
            return true;
        }
    }
}
