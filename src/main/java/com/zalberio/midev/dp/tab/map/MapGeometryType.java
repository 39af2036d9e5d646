package com.zalberio.midev.dp.tab.map;

/**
 * Type of a TAB geometry. Also provides the size of the object, including the
 * reserved bytes for the bounding rectangle.
 */
public enum MapGeometryType
{
    /** The empty geometry. */                                      TYPE_NULL(0, 0),
    /** A version 3 short point. */                                 TYPE_SHORT_V3_POINT(10, 21),
    /** A version 3 long point. */                                  TYPE_LONG_V3_POINT(14, 25),
    /** A version 3 full point. */                                  TYPE_FULL_V3_POINT(21, 25),
    /** A line. */                                                  TYPE_SHORT_LINE(14, 19),
    /**
     * The declaration order of these constants is the tab ordinal used by parse, so inserting,
     * removing or reordering a constant changes how every stored type code is read.
     */
    TYPE_LONG_LINE(22, 27),
    TYPE_FULL_LINE(27, 31),
    TYPE_SHORT_V2_PLINE(34, 43),
    TYPE_LONG_V2_PLINE(38, 47),
    TYPE_FULL_V2_PLINE(43, 51),
    /** An arc. */                                                  TYPE_SHORT_ARC(26, 31),
    TYPE_LONG_ARC(42, 47),
    TYPE_FULL_ARC(47, 51),
    /** A version 410 region. */                                    TYPE_SHORT_V410_REGION(37, 47),
    TYPE_LONG_V410_REGION(41, 51),
    TYPE_FULL_V410_REGION(53, 61),
    /** A text label. */                                            TYPE_SHORT_TEXT(39, 49),
    TYPE_LONG_TEXT(53, 63),
    TYPE_FULL_TEXT(89, 69),
    /** A rectangle. */                                             TYPE_SHORT_RECT(15, 21),
    TYPE_LONG_RECT(23, 29),
    TYPE_FULL_RECT(35, 39),

    /** A rounded rectangle. */                                     TYPE_SHORT_ROUNDRECT(19, 25),
    TYPE_LONG_ROUNDRECT(31, 37),
    TYPE_FULL_ROUNDRECT(43, 47),

    /** An ellipse. */                                              TYPE_SHORT_ELLIPSE(15, 21),
    TYPE_LONG_ELLIPSE(23, 29),
    TYPE_FULL_ELLIPSE(35, 39),

    /** A window port. */                                           TYPE_SHORT_WINDOWPORT(79, 85),
    TYPE_LONG_WINDOWPORT(87, 93),
    TYPE_FULL_WINDOWPORT(99, 103),

    /** A pie chart. */                                             TYPE_SHORT_PIECHART(28, 0),
    TYPE_LONG_PIECHART(36, 0),
    TYPE_FULL_PIECHART(41, 0),

    /** A bar chart. */                                             TYPE_SHORT_BARCHART(32, 0),
    TYPE_LONG_BARCHART(40, 0),
    TYPE_FULL_BARCHART(45, 0),

    /** A version 410 polyline. */                                  TYPE_SHORT_V410_PLINE(36, 45),
    TYPE_LONG_V410_PLINE(40, 49),
    TYPE_FULL_V410_PLINE(45, 53),
    /** A point. */                                                 TYPE_SHORT_POINT(22, 33),
    TYPE_LONG_POINT(26, 37),
    TYPE_FULL_POINT(57, 33),
    TYPE_SHORT_EFFPOINT(13, 25),
    TYPE_LONG_EFFPOINT(17, 29),
    TYPE_FULL_EFFPOINT(55, 31),
    /** A version 780 region. */                                    TYPE_SHORT_V780_REGION(37, 47),
    TYPE_LONG_V780_REGION(41, 51),
    TYPE_FULL_V780_REGION(53, 61),
    /** A version 780 polyline. */                                  TYPE_SHORT_V780_PLINE(36, 45),
    TYPE_LONG_V780_PLINE(40, 49),
    TYPE_FULL_V780_PLINE(45, 53),
    /** A version 780 multipoint. */                                TYPE_SHORT_V780_MPOINT(50, 66),
    TYPE_LONG_V780_MPOINT(54, 70),
    /**
     * The name of this constant differs from its siblings; it is the full form of the version 780
     * multipoint group.
     */
    TYPE_FULL_V780_POINT(92, 72),
    /** A version 780 collection. */                                TYPE_SHORT_V780_COLLECTION(61, 80),
    /**
     * The short and long collection sizes are the same, both for the plain size and for the native
     * x size.
     */
    TYPE_LONG_V780_COLLECTION(61, 80),
    TYPE_FULL_V780_COLLECTION(116, 102),
    /** A 3D point. */                                              TYPE_SHORT_3DPOINT(43, 55),
    TYPE_LONG_3DPOINT(47, 59),
    TYPE_FULL_3DPOINT(85, 61),
    /** A region. */                                                TYPE_SHORT_REGION(72, 82),
    TYPE_LONG_REGION(76, 86),
    TYPE_FULL_REGION(88, 96),
    /** A polyline. */                                              TYPE_SHORT_PLINE(71, 80),
    TYPE_LONG_PLINE(75, 84),
    TYPE_FULL_PLINE(80, 88),
    /** A multipoint. */                                            TYPE_SHORT_MPOINT(83, 99),
    TYPE_LONG_MPOINT(87, 103),
    TYPE_FULL_MPOINT(125, 105),
    /** A collection. */                                            TYPE_SHORT_COLLECTION(66, 85),
    TYPE_LONG_COLLECTION(66, 85),
    TYPE_FULL_COLLECTION(121, 107);

    /**
     * Ordinal to enum conversion array.
     */
    private static final MapGeometryType[] m_values =
        MapGeometryType.values();

    /**
     * Returns the tab type corresponding to a particular tab ordinal value.
     * @param tabOrdinal ordinal as used in a tab file.
     * @return the tab type corresponding to the tab ordinal.
     */
    public static MapGeometryType parse(final int tabOrdinal)
    {
        // Out of range ordinals, including negative ones, give null rather than an exception, so
        // callers must check the result.
        return (tabOrdinal >= 0 && tabOrdinal < m_values.length)
            ? m_values[tabOrdinal] : null;
    }

    /** Size of the object, including reserved bytes for bounding rectangle. */
    private final int m_size;

    /**
     * The byte location of the start of the data in relation to the
     * beginning of the geometry if the geometry is derived from a native x file.
     */
    private final int m_nativeXSize;

    /** Private constructor. */
    private MapGeometryType(final int size, final int nativeXSize)
    {
        // Each constant carries two sizes, e.g. TYPE_SHORT_LINE is 14 bytes with a native x size
        // of 19.
        m_size = size;
        m_nativeXSize = nativeXSize;
    }

    /**
     * Getter.
     * @return size of the object, including reserved bytes for bounding
     * rectangle.
     */
    public int getSize()
    {
        return m_size;
    }

    /**
     *
     * @return the byte location of the start of the data in relation to the
     * beginning of the geometry if the geometry is derived from a native x file.
     */
    public int getNativeXSize()
    {
        return m_nativeXSize;
    }
}
