/*
 * Holds the metadata of an opened native table. It stores geometry counts per kind, style lists
 * from the .map header, two charsets, the database type, the language capabilities and a read-only
 * flag. Name, attribute definitions, primary key, indexed columns, record count, envelope and
 * default view are passed to a TableMetadataDelegate and read back through it. Geometry-specific
 * queries accept only the column name Obj, compared case-insensitively. A static block builds the
 * default filter capabilities that the short constructor uses and that the table handler copies
 * and extends.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.IUpdateableTableMetadata;
import com.zalberio.midev.dp.tab.map.styles.AreaTABStyle;
import com.zalberio.midev.dp.tab.map.styles.Brush;
import com.zalberio.midev.dp.tab.map.styles.Font;
import com.zalberio.midev.dp.tab.map.styles.Pen;
import com.zalberio.midev.dp.tab.map.styles.PointTABStyle;
import com.zalberio.midev.dp.tab.map.styles.Symbol;
import com.zalberio.midev.dp.tab.tab.DBType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.AttributeFilterCapability;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.InListFilterCapability;
import com.zalberio.midev.language.filter.KeyFilterCapability;
import com.zalberio.midev.language.filter.LikeFilterCapability;
import com.zalberio.midev.language.filter.NearestFilterCapability;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.util.TableMetadataDelegate;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class NativeTableMetadata
implements ITableMetadata, IUpdateableTableMetadata
{
    /**
     * An unmodifiable map with a single FilterLanguage entry, built once in the static block.
     * Callers that need more capabilities must copy it.
     */
    static final Map<ILanguage, ILanguageCapabilities> DEFAULT_LANGUAGE_CAPABILITIES;

    /**
     * The four geometry counts come from the .map header and are zero when the table has no .map
     * file, which makes the matching has* methods return FALSE.
     */
    private final long m_numberOfPointGeometries;

    private final long m_numberOfLineGeometries;

    private final long m_numberOfAreaGeometries;

    private final long m_numberOfTextGeometries;

    /**
     * Receives the generic metadata queries; envelope and default view are stored under the key
     * "Obj".
     */
    private final TableMetadataDelegate m_delegate;

    /**
     * This is the table charset, returned by the package-level getCharSet(). Per-attribute lookups
     * return m_dataCharSet instead.
     */
    private final CharSet m_charSet;

    /**
     * Taken from the bounds, so it is null for a non-spatial table.
     */
    private final CoordSys m_coordSys;

    // styles apply to the geometry, and need to be queriable from the table
    private final List<Pen> m_pens;
    private final List<Brush> m_brushes;
    private final List<Symbol> m_symbols;
    private final List<Font> m_fonts;
    // other styles
    private final List<AreaTABStyle> m_areaStyles;
    private final List<PointTABStyle> m_pointStyles;
    private final CharSet m_dataCharSet;
    private final DBType m_dbType;

    /**
     * Returned as given by getSupportedLanguages; the handler passes an unmodifiable map.
     */
    private Map<ILanguage, ILanguageCapabilities> m_languageCapabilities;

    private final boolean m_isReadOnly;

    /**
     * Advertises envelope, nearest, key, in-list and like filtering, plus attribute comparison
     * with every ComparisonOperator value. Distance-to-edge is left out here.
     */
    static
    {
        // set up the default language capabilities

        final FilterCapabilities filterCapabilities =
                new FilterCapabilities.Builder().setEnvelopeFilterCapability(new EnvelopeFilterCapability())
                                                .setNearestFilterCapability(new NearestFilterCapability())
                                                .setKeyFilterCapability(new KeyFilterCapability())
                                                .setAttributeFilterCapability(
                                                        AttributeFilterCapability.build(ComparisonOperator.values()))
                                                .setInListFilterCapability(new InListFilterCapability())
                                                .setLikeFilterCapability(new LikeFilterCapability())
                                                .build();

        Map<ILanguage, ILanguageCapabilities> caps = new HashMap<>(1);
        caps.put(FilterLanguage.getInstance(), filterCapabilities);
        // Wrapped so the shared static map cannot be changed by any instance or caller.
        DEFAULT_LANGUAGE_CAPABILITIES = Collections.unmodifiableMap(caps);
    }

    /**
     * The shorter constructor uses the default capabilities and always marks the table read-only.
     */
    NativeTableMetadata(final String tableName,
                        final AttributeDefinitionCollection attributeDefinitions,
                        final Metadata metadata,
                        final Collection<String> indexedColumns,
                        final CharSet charSet,
                        final long recordCount,
                        final Envelope bounds,
                        final Envelope defaultView,
                        final long numPointGeoms,
                        final long numLineGeoms,
                        final long numAreaGeoms,
                        final long numTextGeoms,
                        final List<Pen> pens,
                        final List<Brush> brushes,
                        final List<Symbol> symbols,
                        final List<Font> fonts,
                        final CharSet dataCharSet,
                        final DBType dbType,
                        final List<AreaTABStyle> areaStyles,
                        final List<PointTABStyle> pointStyles)
    {
        this(tableName, attributeDefinitions, metadata, indexedColumns, charSet,
                recordCount, bounds, defaultView,
                numPointGeoms, numLineGeoms, numAreaGeoms, numTextGeoms,
                pens, brushes, symbols, fonts, dataCharSet, dbType, areaStyles, pointStyles,
                DEFAULT_LANGUAGE_CAPABILITIES, // use the default capabilities
                true);
    }

    NativeTableMetadata(final String tableName,
                        final AttributeDefinitionCollection attributeDefinitions,
                        final Metadata metadata,
                        final Collection<String> indexedColumns,
                        final CharSet charSet,
                        final long recordCount,
                        final Envelope bounds,
                        final Envelope defaultView,
                        final long numPointGeoms,
                        final long numLineGeoms,
                        final long numAreaGeoms,
                        final long numTextGeoms,
                        final List<Pen> pens,
                        final List<Brush> brushes,
                        final List<Symbol> symbols,
                        final List<Font> fonts,
                        final CharSet dataCharSet,
                        final DBType dbType,
                        final List<AreaTABStyle> areaStyles,
                        final List<PointTABStyle> pointStyles,
                        final Map<ILanguage, ILanguageCapabilities> languageCapabilities,
                        final boolean isReadOnly)
    {
        super();
        // Per-attribute charsets are passed as an empty map because charset lookups are answered
        // by this class. The envelope and default view maps hold the key "Obj" even when bounds is
        // null; the value is then null.
        m_delegate = new TableMetadataDelegate(tableName,
                attributeDefinitions,
                NativeDataProvider.PRIMARY_KEY_METADATA,
                metadata,
                indexedColumns,
                Collections.<String,CharSet>emptyMap(),
                Collections.singletonMap("Obj", bounds),
                Collections.singletonMap("Obj", defaultView),
                recordCount);

        m_charSet = charSet;
        m_numberOfPointGeometries = numPointGeoms;
        m_numberOfLineGeometries = numLineGeoms;
        m_numberOfAreaGeometries = numAreaGeoms;
        m_numberOfTextGeometries = numTextGeoms;
        // A null bounds gives a null coordinate system instead of an exception.
        m_coordSys = (bounds == null) ? null : bounds.getSpatialInfo().getCoordSys();
        // The style lists are stored without copying, so the getters return the same list objects
        // the caller passed in.
        m_pens = pens;
        m_brushes = brushes;
        m_symbols = symbols;
        m_fonts = fonts;
        m_dataCharSet = dataCharSet;
        m_dbType = dbType;
        m_areaStyles = areaStyles;
        m_pointStyles = pointStyles;

        m_languageCapabilities = languageCapabilities;

        m_isReadOnly = isReadOnly;
    }

    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages()
    {
        return m_languageCapabilities;
    }


    @Override
    public Metadata getMetadata()
    {
        return m_delegate.getMetadata();
    }

    @Override
    public boolean isIndexed(final String attributeName)
    {
        return m_delegate.isIndexed(attributeName);
    }

    /**
     * There is one charset per table, so the attributeName parameter is ignored.
     *
     * @param attributeName name of the attribute whose charset is being requested
     * @return charset to be used to interpret a string
     */
    @Override
    public CharSet getCharSet(final String attributeName)
    {
        // Every attribute shares the table's data charset, so the name is not checked and any
        // string, even a non-existent column, gets the same value.
        return m_dataCharSet;
    }

    @Override
    public void setDefaultView(final String geometryAttributeName, final Envelope view)
    {
        // The default view is fixed from the .map file; this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCountKnown()
    {
        return m_delegate.isCountKnown();
    }

    @Override
    public long getCount()
    {
        return m_delegate.getCount();
    }

    @Override
    public Envelope getEnvelope(final String geometryAttributeName)
    {
        return m_delegate.getEnvelope(geometryAttributeName);
    }

    @Override
    public Envelope getDefaultView(final String geometryAttributeName)
    {
        return m_delegate.getDefaultView(geometryAttributeName);
    }

    @Override
    public boolean isPredominantGeometryTypeKnown(final String geometryAttributeName)
    {
        // Only per-kind counts are kept, not a predominant type, so this is always false and the
        // next method always returns null.
        return false;
    }

    @Override
    public GeometryType getPredominantGeometryType(final String geometryAttributeName)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MVL hasPointGeometries(final String geometryAttributeName)
    {
        // The count maps only to TRUE or FALSE: for example 3 point geometries give TRUE and 0
        // give FALSE. A name other than Obj throws before the count is read.
        assertGeometryColumnName(geometryAttributeName);
        return m_numberOfPointGeometries > 0 ? MVL.TRUE : MVL.FALSE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getNumberOfPointGeometries(final String geometryAttributeName)
    {
        assertGeometryColumnName(geometryAttributeName);
        return m_numberOfPointGeometries;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MVL hasLineGeometries(final String geometryAttributeName)
    {
        assertGeometryColumnName(geometryAttributeName);
        return m_numberOfLineGeometries > 0? MVL.TRUE : MVL.FALSE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getNumberOfLineGeometries(final String geometryAttributeName)
    {
        assertGeometryColumnName(geometryAttributeName);
        return m_numberOfLineGeometries;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MVL hasAreaGeometries(final String geometryAttributeName)
    {
        assertGeometryColumnName(geometryAttributeName);
        return m_numberOfAreaGeometries > 0? MVL.TRUE : MVL.FALSE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getNumberOfAreaGeometries(final String geometryAttributeName)
    {
        assertGeometryColumnName(geometryAttributeName);
        return m_numberOfAreaGeometries;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MVL hasTextGeometries(final String geometryAttributeName)
    {
        assertGeometryColumnName(geometryAttributeName);
        return m_numberOfTextGeometries > 0? MVL.TRUE : MVL.FALSE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getNumberOfTextGeometries(final String geometryAttributeName)
    {
        assertGeometryColumnName(geometryAttributeName);
        return m_numberOfTextGeometries;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_delegate.getAttributeDefinitions();
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata()
    {
        return m_delegate.getPrimaryKeyMetadata();
    }

    /**
     * return an empty map -- no special properties are supported
     */
    @Override
    public Map<CursorProperties,Object> getSupportedCursorProperties()
    {
        // No cursor properties are offered, so callers get an empty immutable map.
        return Collections.emptyMap();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadOnly()
    {
        // Drives supportsAdd, supportsRemove and supportsUpdate below.
        return m_isReadOnly;
    }

    /** Always returns an empty collection. */
    public Collection<String> getNames()
    {
        return Collections.emptySet();
    }

    @Override
    public String getDescription()
    {
        return m_delegate.getDescription();
    }

    @Override
    public boolean supportsAdd()
    {
        // Add, remove and update are all allowed exactly when the table is not read-only.
        return !isReadOnly();
    }

    @Override
    public boolean supportsRemove()
    {
        return !isReadOnly();
    }

    @Override
    public boolean supportsUpdate()
    {
        return !isReadOnly();
    }

    public CoordSys getCoordSys()
    {
        return m_coordSys;
    }

    private void assertGeometryColumnName(final String geometryAttributeName)
    {
        // The comparison ignores case, so "OBJ" passes. A null name throws NullPointerException
        // from the equalsIgnoreCase call.
        if (!geometryAttributeName.equalsIgnoreCase("Obj"))
            throw new IllegalArgumentException("Invalid geometry column: " + geometryAttributeName);
    }

    /** Get the color pens associated with the linear features in the table */
    public List<Pen> getPens()
    {
        return m_pens;
    }

    /** Get the Brush objects associated with the area features in the table. */
    public List<Brush> getBrushes()
    {
        return m_brushes;
    }

    /** Get the Symbol objects associated with the point features in the table. */
    public List<Symbol> getSymbols()
    {
        return m_symbols;
    }

    /** Get the Font objects associated with the text features in the table. */
    public List<Font> getFonts()
    {
        return m_fonts;
    }

    /**
     * Package-level accessor for the table charset; it differs from the public per-attribute
     * overload, which returns the data charset.
     */
    CharSet getCharSet()
    {
        return m_charSet;
    }

    /** An enum identifying the database format of the table. */
    public DBType getDbType()
    {
        return m_dbType;
    }

    /** return the list of Area Styles read from the MAP file header. */
    public List<AreaTABStyle> getAreaStyles()
    {
        return m_areaStyles;
    }

    /**
     * Returns the point style list read from the .map header, or the empty list passed in when the
     * table has no .map file.
     */
    public List<PointTABStyle> getPointStyles()
    {
        return m_pointStyles;
    }


}
