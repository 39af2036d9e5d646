/*
 * Reads each record's leading deleted byte and its null-field bitmask, one bit per field, and
 * returns both as a RecordHeader.
 */
package com.zalberio.midev.dp.tab.dat;

import java.nio.ByteBuffer;
import java.util.BitSet;

/**
 * Reads the header (deleted flag + null bitmask) of the DAT records for MapInfo DAT files
 */
public class NativeXRecordHeaderReader implements IRecordHeaderReader
{
    private static final int DELETED_RECORD = 0x2a; // '*'
    private final byte[] m_nullFieldByteArray;

    public NativeXRecordHeaderReader(int fieldCnt)
    {
        // Ten fields give 9 / 8 + 1 = 2 bitmask bytes; eight give one.
        int nullFieldByteCount = (fieldCnt-1)/8 + 1;
        m_nullFieldByteArray = new byte[nullFieldByteCount];
    }

    @Override
    public RecordHeader readRecordHeader(ByteBuffer buffer)
    {
        boolean isDeleted = buffer.get() == DELETED_RECORD;
        // The array is refilled for every record; BitSet.valueOf copies it, so earlier headers
        // keep their bits.
        buffer.get(m_nullFieldByteArray);

        return new RecordHeader(isDeleted, BitSet.valueOf(m_nullFieldByteArray));
    }

    @Override
    public int getMaxHeaderSize()
    {
        return m_nullFieldByteArray.length + 1;
    }
}
