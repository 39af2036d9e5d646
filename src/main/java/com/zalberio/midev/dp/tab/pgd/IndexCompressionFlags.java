package com.zalberio.midev.dp.tab.pgd;

/**
 * Wraps a one-byte flag set for index nodes, where bit 0x01 marks spherical values. The setter
 * only adds the bit, and toByte returns every bit given, unknown ones included.
 */
final class IndexCompressionFlags
{
    private static final int COMPRESS_SPHERICAL           = 0x01;

    private        byte m_flagValue;


    IndexCompressionFlags(byte flags)
    {
        m_flagValue = flags;
    }

    IndexCompressionFlags()
    {
        this((byte) 0);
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
