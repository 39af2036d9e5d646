/*
 * Reads a DBF-style header from the shared buffer: an unsigned byte for the version, three skipped
 * date bytes, a signed 4-byte record count, then unsigned 16-bit header and record sizes. The
 * column count is derived from the header size. Field offsets are computed from the expected
 * column types, not read from the file.
 */
package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;

/**
 * Reads info from a DBF style DAT file
 */
public final class DBFDATHeaderReader extends DATHeaderReader {
    /**
     * Stays 0 until readHeaderSize runs; verifyExpectedColumns depends on it.
     */
    private int m_headerSize;

    public DBFDATHeaderReader(final IFileChannel fileChannel, final IAttributeDefinition[] expectedColumns, final CharSet encoding) {
        super(fileChannel, expectedColumns, encoding);
    }

    @Override
    protected int readVersion() {
        return IOUtilities.readUnsignedByte(m_headerBuffer);
    }

    @Override
    protected void skipModifiedDate() {
        IOUtilities.skipBytes(m_headerBuffer, 3);
    }

    @Override
    protected long readRecordCount() {
        return m_headerBuffer.getInt();
    }

    @Override
    protected long readHeaderSize() {
        m_headerSize = IOUtilities.readUnsignedShort(m_headerBuffer);
        return m_headerSize;
    }

    @Override
    protected long readRecordSize() {
        return IOUtilities.readUnsignedShort(m_headerBuffer);
    }

    @Override
    protected void verifyExpectedColumns(final IAttributeDefinition[] expectedColumns) {
        // A header size of 0 means readHeaderSize has not run yet.
        if(m_headerSize <= 0){
            throw new DATFileReaderException("Need to read header size before verifying expected columns.", getDATFile());
        }
        // The fixed 32-byte block, 32 bytes per field and one trailing byte are removed; a header
        // size of 129 gives (129 - 33) / 32 = 3 columns.
        final int nColumns = (m_headerSize - 33) / 32;
        if (nColumns != expectedColumns.length) {
            // TODO - if we have the right number but wrong types that's
            // also bad -- we need to check the field types and widths as
            // well...
            throw new DATFileReaderException("Field count mismatch between columns found in DAT and expected columns.", getDATFile());
        }
    }


    @Override
    protected long[] calculateFieldOffsets(final IAttributeDefinition[] expectedColumns, final CharSet encoding) {
        final long[] offsets = new long[expectedColumns.length];
        // Fields start at byte 1 of a record; for INTEGER, STRING of width 10 and DATE the offsets
        // are 1, 5 and 15.
        offsets[0] = 1;
        for(int i=1; i<expectedColumns.length; i++){
            offsets[i] = offsets[i-1] + getWidth(expectedColumns[i-1]);
        }
        return offsets;
    }

    /**
     * STRING and DBASE_DECIMAL take the column's defined width; the other types use the fixed
     * sizes below.
     */
    private long getWidth(final IAttributeDefinition column) {
        switch(column.getDataType()) {
            case INTEGER:
                return 4;
            case SHORT_INTEGER:
                return 2;
            case DOUBLE:
                return 8;
            case DATE:
                return 8;
            case BOOLEAN:
                return 1;
            case DBASE_DECIMAL:
            case STRING:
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
