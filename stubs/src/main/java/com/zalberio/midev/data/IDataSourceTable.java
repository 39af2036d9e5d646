// Stand-in for the absent framework: an open table of a data source: definition, metadata, searches, listeners.
package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.ISearch;

import java.util.Map;

/**
 * An open table.
 */
public interface IDataSourceTable extends AutoCloseable {
    ITableDefinition getDefinition();

    ITableMetadata getMetadata();

    /**
     * @return every column of every row
     */
    IFeatureIterator iterator();

    ICursor search(ISearch search);

    /**
     * @param cursorProperties requested cursor properties, or null
     */
    ICursor search(ISearch search, Map<CursorProperties,Object> cursorProperties);

    @Override
    void close();

    /**
     * Adds a listener told when the table closes.
     */
    void add(IDataSourceTableListener listener);

    void remove(IDataSourceTableListener listener);

    /**
     * @param descriptionColumn the column that describes each style, or null
     * @param view only rows in this envelope count, or null for all
     * @return the table's distinct styles
     */
    LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view);
}
