package com.zalberio.midev.dp.tab.dat;

import java.util.BitSet;

/**
 * Represents the record header that's found in all DAT files.
 */
final class RecordHeader 
{
    private final boolean m_isDeleted;
    private final BitSet m_nullFields;

    public RecordHeader(boolean isDeleted, BitSet nullFields)
    {
        m_isDeleted = isDeleted;
        m_nullFields = nullFields;
    }

    public RecordHeader(boolean isDeleted)
    {
        m_isDeleted = isDeleted;
        // Version 3 records have no null mask, so no field reads as null.
        m_nullFields = null;
    }

    public boolean isDeleted()
    {
        return m_isDeleted;
    }

    /**
     * Indicates whether the field at index field should be null.
     */
    public boolean isNullField(int field)
    {
        // An index beyond the mask bytes reads as false.
        return m_nullFields != null && m_nullFields.get(field);
    }
}
