package com.zalberio.midev.dp.tab.map.styles;

/**
 * An enumeration of the TAB style types.
 */
public enum StyleType
{
    /**
     * Enum order defines the ordinal values; reordering changes any stored or compared ordinals.
     */
    PEN,
    BRUSH,
    FONT,
    SYMBOL,
    FONTPEN,
    EFFSYMBOL,
    AREA,
    POINT
}
