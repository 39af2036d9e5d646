// Stand-in for the absent framework: a feature key holding a row number.
package com.zalberio.midev.feature;

/**
 * A key whose value is a long (the row id of a TAB table).
 */
public final class LongKey implements IKey {
    private final long m_key;

    private LongKey(long key) {
        m_key = key;
    }

    public static LongKey valueOf(long key) {
        return new LongKey(key);
    }

    public long getKey() {
        return m_key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongKey && ((LongKey) o).m_key == m_key;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(m_key);
    }

    @Override
    public String toString() {
        return Long.toString(m_key);
    }
}
