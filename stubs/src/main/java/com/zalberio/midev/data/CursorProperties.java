// Stand-in for the absent framework: the name of a cursor property (key of a cursor-property map).
package com.zalberio.midev.data;

/**
 * A named cursor property, used as the key of the cursor-property maps that searches take and
 * tables advertise. Two properties with the same name are equal.
 */
public final class CursorProperties {
    private final String m_name;

    public CursorProperties(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CursorProperties && ((CursorProperties) o).m_name.equals(m_name);
    }

    @Override
    public int hashCode() {
        return m_name.hashCode();
    }

    @Override
    public String toString() {
        return m_name;
    }
}
