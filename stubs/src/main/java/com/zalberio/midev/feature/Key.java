// Stand-in for the absent framework: a feature key held as text (for example "table:17" of a seamless table).
package com.zalberio.midev.feature;

/**
 * A key whose value is a string.
 */
public final class Key implements IKey {
    private final String m_value;

    private Key(String value) {
        m_value = value;
    }

    public static IKey valueOf(String value) {
        if (value == null) {
            throw new IllegalArgumentException("value must not be null");
        }
        return new Key(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Key && ((Key) o).m_value.equals(m_value);
    }

    @Override
    public int hashCode() {
        return m_value.hashCode();
    }

    @Override
    public String toString() {
        return m_value;
    }
}
