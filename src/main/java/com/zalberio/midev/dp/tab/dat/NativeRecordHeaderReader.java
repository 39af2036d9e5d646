package com.zalberio.midev.dp.tab.dat;

import java.nio.ByteBuffer;

/**
 * Reads the header (deleted flag) of the DAT records for MapInfo DAT files
 */
final class NativeRecordHeaderReader implements IRecordHeaderReader
{
    /**
     * A record whose first byte is '*' is deleted.
     */
    private static final int DELETED_RECORD = 0x2a; // '*'

    @Override
    public RecordHeader readRecordHeader(ByteBuffer buffer)
    {
        boolean isDeleted = buffer.get() == DELETED_RECORD;
        return new RecordHeader(isDeleted);
    }

    @Override
    public int getMaxHeaderSize() 
    {
        // A record header is the single deleted-flag byte.
        return 1;
    }
}
