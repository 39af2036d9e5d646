/*
 * Wraps a one-byte flag set for leaf data with four bits: cartesian 0x01, spherical 0x02, edge
 * type 0x04 and geometry sub-id 0x08.
 */
package com.zalberio.midev.dp.tab.pgd;

final class LeafCompressionFlags
{
    private static final int COMPRESS_CARTESIAN           = 0x01;
    private static final int COMPRESS_SPHERICAL           = 0x02;
    private static final int COMPRESS_EDGE_TYPE           = 0x04;
    private static final int COMPRESS_SUB_ID              = 0x08;

    /**
     * Bits from the constructor are kept as given, including any outside the four known masks.
     */
    private        byte m_flagValue;


    LeafCompressionFlags(byte flags)
    {
        m_flagValue = flags;
    }

    LeafCompressionFlags()
    {
        this((byte) 0);
    }


    boolean isEdgeTypeCompressed()
    {
        return (m_flagValue & COMPRESS_EDGE_TYPE) != 0;
    }

    /**
     * Setters only OR a bit in, and no method clears one. For example, setting cartesian and then
     * sub-id makes toByte() return 0x09.
     */
    void setEdgeTypeIsCompressed()
    {
        m_flagValue |= COMPRESS_EDGE_TYPE;
    }

    boolean isGeometrySubIdCompressed()
    {
        return (m_flagValue & COMPRESS_SUB_ID) != 0;
    }

    void setGeometrySubIdIsCompressed()
    {
        m_flagValue |= COMPRESS_SUB_ID;
    }

    boolean areCartesianValuesCompressed()
    {
        return (m_flagValue & COMPRESS_CARTESIAN) != 0;
    }

    void setCartesianValuesAreCompressed()
    {
        m_flagValue |= COMPRESS_CARTESIAN;
    }

    boolean areSphericalValuesCompressed()
    {
        return (m_flagValue & COMPRESS_SPHERICAL) != 0;
    }

    void setSphericalValuesAreCompressed()
    {
        m_flagValue |= COMPRESS_SPHERICAL;
    }

    byte toByte()
    {
        return m_flagValue;
    }
}
