// Stand-in for the absent framework: a table's legend: the distinct styles used, each with geometry kind and count.
package com.zalberio.midev.data;

import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.style.IStyle;

import java.util.List;

/**
 * The legend of a table: one entry per distinct style, in the order first met, with the kind of
 * geometry drawn with it and how many rows use it. The description column is the column whose
 * values label the entries (may be null).
 */
public class LegendMetadata {
    private final String m_descriptionColumn;
    private final List<Entry> m_entries;

    public LegendMetadata(String descriptionColumn, List<Entry> entries) {
        m_descriptionColumn = descriptionColumn;
        m_entries = entries;
    }

    public String getDescriptionColumn() {
        return m_descriptionColumn;
    }

    public List<Entry> getEntries() {
        return m_entries;
    }

    /**
     * One style of the legend.
     */
    public static class Entry {
        private final IStyle m_style;
        private final GeometryType m_geometryType;
        private final int m_count;

        public Entry(IStyle style, GeometryType geometryType, int count) {
            m_style = style;
            m_geometryType = geometryType;
            m_count = count;
        }

        public IStyle getStyle() {
            return m_style;
        }

        public GeometryType getGeometryType() {
            return m_geometryType;
        }

        public int getCount() {
            return m_count;
        }
    }
}
