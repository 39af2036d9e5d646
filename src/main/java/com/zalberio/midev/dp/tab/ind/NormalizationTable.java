package com.zalberio.midev.dp.tab.ind;

final class NormalizationTable {

    static int NORMALIZATION_TABLE_DATA_SIZE = 256;
    private int m_crcCode = 0;

    // index is the 'real' byte value, normalizationData[X] looks up what the byte should sort against
    private int[] m_normalizationData;

    /// <summary>
    /// Creates a normalization table with the given code and data.
    /// </summary>
    /// <param name="crcCode"></param>
    /// <param name="tableArray"></param>
    NormalizationTable(int crcCode, int[] tableArray) {
        // Every byte value 0 to 255 needs an entry, so exactly 256 values are required.
        if (tableArray.length != NORMALIZATION_TABLE_DATA_SIZE) {
            throw new IllegalArgumentException("tableArray");
        }

        m_normalizationData = tableArray;
        m_crcCode = crcCode;
    }

    int getCrcCode() {
        return m_crcCode;
    }

    /// <summary>
    /// Lookup normalized value.
    /// </summary>
    /// <param name="index"></param>
    /// <returns></returns>
    int normalizeValue(int index) {
        // The index must be 0 to 255; a signed byte must be masked before the call.
        return m_normalizationData[index];
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && (getClass() == obj.getClass())) {
            NormalizationTable other = (NormalizationTable)obj;
            // Equality and hash use only the code, so tables with equal codes count as equal
            // whatever their data.
            result = (m_crcCode == other.m_crcCode);
        }

        return result;
    }

    @Override
    public int hashCode() {
        return getCrcCode();
    }
}
