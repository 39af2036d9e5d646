/*
 * Lists the map file versions this reader accepts, each carrying its number and the byte length of
 * the header extension read after the fixed 361-byte part. Ordering checks compare the numbers,
 * and fromInt maps a number read from a file to its constant.
 */
package com.zalberio.midev.dp.tab.map;

public enum MapFileVersion
{
    VERSION_0(0),
    VERSION_200(200),
    VERSION_400(400),
    VERSION_500(500),
    VERSION_800(800),
    VERSION_1252(1252),
    VERSION_1500(1500);

    private final int m_version;
    private final int m_headerSize;

    private MapFileVersion(int version)
    {
        m_version = version;
        // Computed once per constant, so getHeaderSize is a plain field read.
        m_headerSize = getVersionedHeaderSize(version);
    }

    int getVersion()
    {
        return m_version;
    }

    public int getHeaderSize()
    {
        return m_headerSize;
    }

    public boolean lessThan(final MapFileVersion version)
    {
        return m_version < version.m_version;
    }

    public boolean atLeast(final MapFileVersion version)
    {
        return m_version >= version.m_version;
    }

    public boolean isNativeX()
    {
        // Of the listed versions only VERSION_1500 meets this.
        return m_version >= VERSION_1500.m_version;
    }

    public static MapFileVersion fromInt(int version)
    {
        // Only exact listed numbers are accepted; 300, for example, throws instead of matching a
        // nearby version.
        switch (version)
        {
            case 0:
                return VERSION_0;
            case 200:
                return VERSION_200;
            case 400:
                return VERSION_400;
            case 500:
                return VERSION_500;
            case 800:
                return VERSION_800;
            case 1252:
                return VERSION_1252;
            case 1500:
                return VERSION_1500;
            default:
                throw new IllegalArgumentException("Unknown version: " + version);
        }
    }

    public static int getMaxHeaderSize()
    {
        // Each step in getVersionedHeaderSize only adds, so the newest version has the largest
        // extension.
        return VERSION_1500.m_headerSize;
    }

    // Extended header size grows with each version's additional fields
    private static int getVersionedHeaderSize(final int version)
    {
        // Sizes add up per version: 0 gives 0, 200 gives 111, 400 gives 151, 500 gives 207, 800
        // gives 255, 1252 gives 263 and 1500 gives 367.
        int result = 0;

        if (version >= 200)
        {
            result += 111;
        }

        if (version >= 400)
        {
            result += 40;
        }

        if (version >= 500)
        {
            result += 56;
        }

        if (version >= 800)
        {
            result += 48;
        }

        if (version >= 1252)
        {
            result += 8;
        }

        if (version >= 1500)
        {
            result += 104;
        }

        return result;
    }

}
