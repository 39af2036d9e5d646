/*
 * Counts the visited map geometries per style, skipping any whose geometry is null. Styles are
 * kept in first-seen order.
 */
package com.zalberio.midev.dp.tab.util;

import com.zalberio.midev.dp.tab.map.geom.MapGeometryReader;
import com.zalberio.midev.index.rtree.IVisitor;
import com.zalberio.midev.style.IStyle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Visits the IStyles and retrieves style information useful for creating
 * styles (i.e. count, Geometry type, etc.).
 * 
 */
public final class UniqueStyleVisitor implements IVisitor<MapGeometryReader.MapGeometry>
{
    private final Map<IStyle, StyleInfo> m_stylesMap = new LinkedHashMap<IStyle, StyleInfo>();

    @Override
    public void visit(MapGeometryReader.MapGeometry geometry)
    {
        if (geometry.getGeometry() != null)
        {
            IStyle style = geometry.getStyle();
            StyleInfo styleInfo = m_stylesMap.get(style);
            if (styleInfo == null)
            {
                // The geometry type comes from the first geometry seen with this style. Later
                // geometries with the same style only raise the count.
                styleInfo = new StyleInfo(geometry.getGeometry().getType());
            }
            styleInfo.increment();
            // Putting to an existing key keeps its place in the LinkedHashMap's order.
            m_stylesMap.put(style, styleInfo);
        }
    }

    public Map<IStyle, StyleInfo> getStyles()
    {
        return m_stylesMap;
    }
}
