/*
 * Supplies the version-3 header layout to DATHeaderReader: a one-byte version that must equal 3,
 * three skipped date bytes, a four-byte record count, a two-byte header size and a two-byte record
 * size, read in turn from m_headerBuffer. The header size is kept to check the column count, and
 * fixed type widths give each column's byte offset within a record.
 */
package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;

/**
 * Reads the header of an old MapInfo DAT file.
 *
 */
public final class NativeDATHeaderReader extends DATHeaderReader
{
    private static final int FILE_VERSION = 3;
    /**
     * Set by readHeaderSize; verifyExpectedColumns refuses to run while it is still zero or
     * negative.
     */
    private int m_headerSize;

    public NativeDATHeaderReader(IFileChannel fileChannel, IAttributeDefinition[] expectedColumns, CharSet encoding)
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
        return m_headerBuffer.getInt();
    }

    @Override
    protected long readHeaderSize()
    {
        // Read as a signed short, so a size above 32767 comes back negative and later fails the
        // check in verifyExpectedColumns.
        m_headerSize = m_headerBuffer.getShort();
        return m_headerSize;
    }

    @Override
    protected long readRecordSize()
    {
        // Unsigned, so record sizes range from 0 to 65535.
        return IOUtilities.readUnsignedShort(m_headerBuffer);
    }   

    @Override
    protected void verifyExpectedColumns(IAttributeDefinition[] expectedColumns)
    {
        if (m_headerSize <= 0)
        {
            throw new DATFileReaderException("Need to read header size before verifying expected columns.", getDATFile());
        }

        // Example: a header size of 129 gives (129 - 33) / 32 = 3 columns; any remainder is
        // dropped by integer division.
        int nColumns = (m_headerSize - 33) / 32;
        if (nColumns != expectedColumns.length)
        {
            throw new DATFileReaderException("Field count mismatch between columns found in DAT and expected columns.", getDATFile());
        }
    }

    @Override
    protected long[] calculateFieldOffsets(IAttributeDefinition[] expectedColumns, CharSet encoding)
    {
        long[] offsets = new long[expectedColumns.length];

        // Column 0 starts after the single deleted-flag byte that NativeRecordHeaderReader reads;
        // each later offset adds the width of the column before it. Expects at least one column.
        offsets[0] = 1;

        for (int i = 1; i < expectedColumns.length; i++)
        {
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
                // Example: a width-10 string column takes 20 bytes under UTF-16.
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
