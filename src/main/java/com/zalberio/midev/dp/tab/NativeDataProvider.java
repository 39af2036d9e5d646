/*
 * Serves as the single shared entry point for opening native tables. The openTable overloads fill
 * in defaults (volatile and read-only both true), check their arguments and build a
 * NativeTableDefinition. They hand it to the data source that openDataSource returns for the
 * default definition. openDataSource keeps one NativeDataSource per definition in a static map
 * guarded by a lock on that map, so repeat calls with an equal definition return the same instance
 * until clearDataSource empties the cache. filterAttributes turns a select list into the attribute
 * definitions used as query metadata.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.IFileDataProvider;
import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.filter.SelectListUtilities;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the factory for native data connections.
 */
@PublicAPI
public final class NativeDataProvider implements IFileDataProvider {
    /**
     * The Map of DataSourceDefinition to NativeDataSource
     */
    private static final Map<IDataSourceDefinition, NativeDataSource> DATA_SOURCE_CACHE = new HashMap<>(3);

    /**
     * Singleton
     */
    private static final NativeDataProvider SINGLETON = new NativeDataProvider();

    /**
     * The primary key column name.
     */
    @PrivateAPI
    public static final String PRIMARY_KEY_COLUMN_NAME = "MapInfo_ID";

    /**
     * Feature geometry column name.
     */
    @PrivateAPI
    public static final String FEATURE_GEOMETRY_COLUMN_NAME = "Obj";

    /**
     * The raster column name
     */
    @PrivateAPI
    public static final String RASTER_COLUMN_NAME = "MI_RASTER";

    @PrivateAPI
    public static final String STYLE_COLUMN_NAME = "MI_Style";

    /**
     * Primary key metadata.
     */
    @PrivateAPI
    public static final PrimaryKeyMetadata PRIMARY_KEY_METADATA = PrimaryKeyMetadata.create(
        KeyType.IMPLICIT,
        AttributeDefinitionFactory.createLongAttributeDefinition(
            NativeDataProvider.PRIMARY_KEY_COLUMN_NAME, false, true, true));

    /**
     * Static method to return the singleton instance of the NativeDataProvider.
     *
     * @return the instance
     */
    public static NativeDataProvider getInstance() {
        return SINGLETON;
    }

    /**
     * The default NativeDataSourceDefinition.
     */
    private static final NativeDataSourceDefinition DATA_SOURCE_DEFINITION = new NativeDataSourceDefinition();

    /**
     * Constructor.
     */
    private NativeDataProvider() {
        super();
    }

    /**
     * Create a NativeDataSource to handle the table.
     *
     * @param dataSourceDefinition the connection descriptor
     * @return the datasource.
     */
    @Override
    public NativeDataSource openDataSource(final IDataSourceDefinition dataSourceDefinition) {
        NativeDataSource dataSource;

        IDataSourceDefinition definition = dataSourceDefinition;

        // A null definition falls back to the default, so passing null and passing the default
        // share one cached data source.
        if (definition == null) {
            definition = NativeDataProvider.DATA_SOURCE_DEFINITION;
        }

        // The lookup and the insert happen under one lock on the cache, so two threads asking for
        // the same definition at once get a single data source rather than two.
        synchronized (NativeDataProvider.DATA_SOURCE_CACHE) {
            dataSource = NativeDataProvider.DATA_SOURCE_CACHE.get(definition);

            if (dataSource == null) {
                dataSource = new NativeDataSource(definition);
                NativeDataProvider.DATA_SOURCE_CACHE.put(definition, dataSource);
            }
        }
        return dataSource;
    }

    /**
     * The table opens as volatile, and the overload chain below also makes it read-only.
     */
    public IDataSourceTable openTable(final File dir, final String name) {
        return openTable(dir, name, true);
    }

    public IDataSourceTable openTable(final File dir, final String name, final boolean isVolatile) {
        ArgumentValidator.assertNotNullReference("dir", dir);
        ArgumentValidator.assertNotNullReference("name", name);
        // The name is resolved relative to dir, so a relative name such as a bare file name finds
        // the file inside that directory.
        return openTable(new File(dir, name), isVolatile);
    }

    public IDataSourceTable openTable(final File file) {
        return openTable(file, true);
    }

    /**
     * Read-only defaults to true here, so only the three-argument overload can open a writable
     * table.
     */
    public IDataSourceTable openTable(final File file, final boolean isVolatile) {
        return openTable(file, isVolatile, true);
    }

    public IDataSourceTable openTable(final File file, final boolean isVolatile, final boolean isReadOnly) {
        ArgumentValidator.assertNotNullReference("file", file);
        // Every table opened through these overloads shares the data source for the default
        // definition, whatever file it names.
        NativeDataSource dataSource = openDataSource(NativeDataProvider.DATA_SOURCE_DEFINITION);
        NativeTableDefinition tableDefinition = new NativeTableDefinition(file, isVolatile, isReadOnly);

        return dataSource.openTable(tableDefinition);
    }

    /**
     * Later openDataSource calls build and cache new data sources instead of returning the ones
     * dropped here.
     */
    void clearDataSource() {
        synchronized (NativeDataProvider.DATA_SOURCE_CACHE) {
            NativeDataProvider.DATA_SOURCE_CACHE.clear();
        }
    }

    /**
     * Factory method for creating a native data source definition.
     *
     * @param connectionDefinition the connection definition.
     * @return the datasource definition.
     */
    @Override
    public NativeDataSourceDefinition createDataSourceDefinition(final FileConnectionDefinition connectionDefinition) {
        return new NativeDataSourceDefinition(connectionDefinition);
    }

    /**
     * Builds one definition per select-list entry, in select-list order, after first expanding any
     * wildcards against the table's definitions. For example, a list of Obj and MapInfo_ID on a
     * table whose definitions lack MapInfo_ID yields the table's Obj definition followed by a
     * newly created integer key definition.
     */
    static List<IAttributeDefinition> filterAttributes(SelectList selectList,
                                                               final AttributeDefinitionCollection attributeDefinitions,
                                                               final boolean isReadOnly) {
        if (SelectListUtilities.hasWildcards(selectList)) {
            selectList = SelectListUtilities.expandWildcardAttributes(selectList, attributeDefinitions);
        }

        List<IAttributeDefinition> result = new ArrayList<>(selectList.size());
        for (final QueryAttribute queryAttribute : selectList) {
            String attributeName = queryAttribute.getAttributeName();
            IAttributeDefinition def = attributeDefinitions.get(attributeName);
            if (def == null) {
                // The primary key is not looked up among the table's definitions here, so a name
                // that matches it ignoring case gets a new integer definition under the canonical
                // name. Any other unknown name throws AttributeNotFoundException.
                if (NativeDataProvider.PRIMARY_KEY_COLUMN_NAME.equalsIgnoreCase(attributeName)) {
                    def = AttributeDefinitionFactory.createIntegerAttributeDefinition(
                        NativeDataProvider.PRIMARY_KEY_COLUMN_NAME, false, true, true);
                }
                else {
                    throw new AttributeNotFoundException(attributeName);
                }
            }
            // For a writable table, a style column's definition is rebuilt with the second flag
            // set to true, keeping its name, uniqueness and read-only setting. Read-only tables
            // keep the table's own definition.
            if (!isReadOnly && def.getDataType() == AttributeType.STYLE) {
                // Writable tables get a recreated style attribute definition.
                def = AttributeDefinitionFactory.createStyleAttributeDefinition(
                    def.getName(), true, def.isUnique(), def.isReadOnly());
            }
            // Duplicate names in the select list add duplicate definitions, since nothing here
            // removes repeats.
            result.add(def);
        }
        return result;
    }
}
