// Stand-in for the absent framework: an update request, the rows (by key) and the new column values they get.
package com.zalberio.midev.language;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IKey;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An update request: every row whose key is in {@link #getKeys()} gets the column values of
 * {@link #getValues()} (column name to new value); other columns keep their values.
 */
public interface IUpdate {

    /**
     * @return the keys of the rows to update
     */
    List<IKey> getKeys();

    /**
     * @return the new values by column name, in the order given
     */
    Map<String,IAttributeValue> getValues();

    /**
     * Creates an update of the given rows with the given values.
     *
     * @param keys   the keys of the rows to update
     * @param values the new values by column name
     * @return the update request
     */
    static IUpdate of(List<IKey> keys, Map<String,IAttributeValue> values) {
        final List<IKey> keyList = List.copyOf(keys);
        final Map<String,IAttributeValue> valueMap = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        return new IUpdate() {
            @Override
            public List<IKey> getKeys() {
                return keyList;
            }

            @Override
            public Map<String,IAttributeValue> getValues() {
                return valueMap;
            }
        };
    }
}
