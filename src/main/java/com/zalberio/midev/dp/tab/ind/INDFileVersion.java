package com.zalberio.midev.dp.tab.ind;

/**
 * Enum of all the versions of the .IND
 *
 */
enum INDFileVersion
{
    VERSION_100(100),
    VERSION_101(101)
    ;

    private final int m_version;

    INDFileVersion(int version)
    {
        m_version = version;
    }

    /**
     * Converts the given integer to an index file version
     * @param version The version number to be converted
     * @return the index file version.
     */
    public static INDFileVersion fromInt(int version)
    {
        // Any number other than 100 or 101 is rejected with IllegalArgumentException, not
        // IOException.
        switch (version)
        {
            case 100 : return VERSION_100;
            case 101 : return VERSION_101;
            default : throw new IllegalArgumentException("Unknown index file version: " + version);
        }
    }
}
