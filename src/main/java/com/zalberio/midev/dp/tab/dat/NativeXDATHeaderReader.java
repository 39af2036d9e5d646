/*
 * Supplies the version-4 header layout to DATHeaderReader, differing from the version-3 reader in
 * its wider fields: an eight-byte record count and four-byte unsigned header and record sizes,
 * read in turn from m_headerBuffer after the version byte and three skipped date bytes. Column
 * offsets also account for a per-record null bitmask ahead of the first field.
 */
package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;

/**
 * Reads the header of an X MapInfo DAT file.
 *
 */
public final class NativeXDATHeaderReader extends DATHeaderReader
{
    private static final int FILE_VERSION = 4;
    /**
     * Held as a long so the unsigned four-byte size keeps values above 2147483647;
     * verifyExpectedColumns needs it set first.
     */
    private long m_headerSize;

    public NativeXDATHeaderReader(IFileChannel fileChannel, IAttributeDefinition[] expectedColumns, CharSet encoding)
    {
        super(fileChannel, expectedColumns, encoding);
    }

    @Override
    protected int readVersion()
    {
        int version = IOUtilities.readUnsignedByte(m_headerBuffer);
        if (version != FILE_VERSION)
        {
            throw new DATFileReaderException("Expecting file version " + FILE_VERSION + " but found " + version, getDATFile());
        }
        return version;
    }

    @Override
    protected void skipModifiedDate()
    {
        IOUtilities.skipBytes(m_headerBuffer, 3);
    }

    @Override
    protected long readRecordCount()
    {
        // Read as a signed eight-byte value.
        return m_headerBuffer.getLong();
    }

    @Override
    protected long readHeaderSize()
    {
        m_headerSize = IOUtilities.readUnsignedInt(m_headerBuffer);
        return m_headerSize;
    }

    @Override
    protected long readRecordSize()
    {
        return IOUtilities.readUnsignedInt(m_headerBuffer);
    }   

    @Override
    protected void verifyExpectedColumns(IAttributeDefinition[] expectedColumns)
    {
        if (m_headerSize <= 0)
        {
            throw new DATFileReaderException("Need to read header size before verifying expected columns.", getDATFile());
        }

        // Example: a header size of 353 gives (353 - 33) / 32 = 10 columns, compared against the
        // expected array's length.
        long nColumns = (m_headerSize - 33) / 32;
        if (nColumns != expectedColumns.length)
        {
            throw new DATFileReaderException("Field count mismatch between columns found in DAT and expected columns.", getDATFile());
        }
    }

    @Override
    protected long[] calculateFieldOffsets(IAttributeDefinition[] expectedColumns, CharSet encoding)
    {
        long[] offsets = new long[expectedColumns.length];

        // One deleted-flag byte plus the null bitmask bytes, matching NativeXRecordHeaderReader:
        // 10 columns give 1 + (9 / 8) + 1 = 3, so column 0 starts at byte 3. Expects at least one
        // column.
        offsets[0] = 1 +((expectedColumns.length-1)/8) + 1;

        for (int i = 1; i < expectedColumns.length; i++)
        {
            // Each later column starts where the previous one ends, with its width taken from
            // getWidth.
            offsets[i] = offsets[i - 1] + getWidth(expectedColumns[i - 1], encoding);
        }
        
        return offsets;
    }

    
    private long getWidth(IAttributeDefinition column, CharSet encoding)
    {
        switch (column.getDataType())
        {
            case INTEGER:
                return 4;
            case SHORT_INTEGER:
                return 2;
            case DOUBLE:
                return 8;
            case DATE:
                return 4;
            case BOOLEAN:
                return 1;
            case DBASE_DECIMAL:
                return column.getWidth();
            case STRING:
                // Under UTF-16 the column's width doubles, matching the bytes readNativeString
                // consumes.
                if(encoding == CharSet.UTF_16)
                {
                    return column.getWidth() * 2;
                }
                return column.getWidth();
            case TIME:
                return 4;
            case DATE_TIME:
                return 8;
            case LONG_INTEGER:
                return 8;
            default:
                throw new DATFileReaderException("Unable to get width for type: " + column.getDataType(), getDATFile());
        }
    }
}
