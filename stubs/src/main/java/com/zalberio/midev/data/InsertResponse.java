// Stand-in for the absent framework: the result of an insert: the keys given to the new rows.
package com.zalberio.midev.data;

import com.zalberio.midev.feature.IKey;

import java.util.List;

/**
 * The keys of the inserted rows, in the order the features were given.
 */
public class InsertResponse {
    private final List<IKey> m_keys;

    public InsertResponse(List<IKey> keys) {
        m_keys = keys;
    }

    public List<IKey> getKeys() {
        return m_keys;
    }
}
