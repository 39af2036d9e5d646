/*
 * Reads the fixed part of a DAT header in a set order that subclasses fill in. readHeader loads
 * the first 32 bytes of the file, little-endian, into m_headerBuffer. It then calls the hooks for
 * version, modified date, record count, header size and record size, each reading from where the
 * one before stopped, so their order must match the file layout. After that it builds the table
 * info, checks the expected columns and computes field offsets.
 */
package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

abstract class DATHeaderReader {
    private final IFileChannel m_fileChannel;
    private final IAttributeDefinition[] m_expectedColumns;
    /**
     * Null until readHeader allocates it; subclass hooks read from it only during readHeader.
     */
    protected ByteBuffer m_headerBuffer;
    private CharSet m_encoding;

    public DATHeaderReader(final IFileChannel fileChannel, final IAttributeDefinition[] expectedColumns, final CharSet encoding) {
        ArgumentValidator.assertNotNullReference("expectedColumns", expectedColumns);

        m_fileChannel = fileChannel;
        m_expectedColumns = expectedColumns;
        m_encoding = encoding;
    }

    public DATHeader readHeader() throws IOException {
        final DATHeader.Builder headerBuilder = new DATHeader.Builder();

        m_headerBuffer = ByteBuffer.allocate(32); // header should be smaller than 32 bytes...
        m_headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The read advances the buffer's position, so the rewind on the next line is what lets the
        // version be read from byte 0.
        m_fileChannel.read(m_headerBuffer, 0);
        m_headerBuffer.rewind(); // read the version field

        headerBuilder.setVersion(readVersion());
        skipModifiedDate(); // now go to the record count field
        headerBuilder.setRecordCount(readRecordCount());
        final long headerSize = readHeaderSize();
        headerBuilder.setHeaderSize(headerSize);
        headerBuilder.setRecordSize(readRecordSize());
        headerBuilder.setTableInfo(new DATTableInfo(m_expectedColumns));
        // Called after readHeaderSize because a subclass may check the column count against the
        // header size it stored.
        verifyExpectedColumns(m_expectedColumns);
        headerBuilder.setFieldOffsets(calculateFieldOffsets(m_expectedColumns, m_encoding));

        return headerBuilder.build();
    }

    File getDATFile() {
        return m_fileChannel.getFile();
    }

    protected abstract int readVersion();

    protected abstract void skipModifiedDate();

    protected abstract long readRecordCount();

    protected abstract long readHeaderSize();

    protected abstract long readRecordSize();

    protected abstract void verifyExpectedColumns(final IAttributeDefinition[] expectedColumns);

    protected abstract long[] calculateFieldOffsets(final IAttributeDefinition[] expectedColumns, final CharSet charSet);
}
