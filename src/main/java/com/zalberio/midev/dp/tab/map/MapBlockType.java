package com.zalberio.midev.dp.tab.map;

/**
 * Type of data block read from a map file.
 *
 */
public enum MapBlockType {
    HEADER, INDEX, GEOMETRY, DATA, UNUSED, STYLE;
    /**
     * Cached once so parse() does not clone the array on each call.
     */
    private static final MapBlockType[] m_values = values();

    /**
     * Block type codes are enum ordinals: 0 is HEADER through 5 is STYLE; anything else returns
     * null.
     */
    public static MapBlockType parse(int type) {
        if (type >= 0 && type < m_values.length)
            return m_values[type];
        else
            return null;
    }
}
