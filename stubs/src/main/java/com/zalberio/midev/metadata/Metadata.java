// Stand-in for the absent framework: the key/value metadata block of a table header, in file order.
package com.zalberio.midev.metadata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Metadata of a table: an ordered set of keys with their values, as written in the
 * {@code begin_metadata} block of a {@code .tab} header. Keys keep their leading backslash
 * (for example {@code \IsSeamless}) and are looked up without regard to case.
 */
public final class Metadata {

    private final Map<String, String> m_entries;

    /**
     * @param entries the keys and their values, in file order; the map is copied.
     */
    public Metadata(Map<String, String> entries) {
        m_entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    /**
     * @param key the key, with its leading backslash.
     * @return the value of the key, or null if it has none.
     */
    public String get(String key) {
        String value = m_entries.get(key);
        if (value == null) {
            for (Map.Entry<String, String> entry : m_entries.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    return entry.getValue();
                }
            }
        }
        return value;
    }

    @Override
    public String toString() {
        return m_entries.toString();
    }
}
