// Stand-in for the absent framework: a filter selecting rows by their keys (written as strings).
package com.zalberio.midev.language.filter;

import java.util.Set;

/**
 * Selects the rows whose keys, in their string form, are listed.
 */
public class KeyFilter implements IFilter {
    private final Set<String> m_keys;

    public KeyFilter(Set<String> keys) {
        m_keys = keys;
    }

    public Set<String> getKeyList() {
        return m_keys;
    }
}
