package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.dp.tab.tab.DBType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.channels.IFileChannel;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the DAT file using IFileChannel.
 */
public final class ChannelDATReader implements DATReader {
    private static final Logger LOG = LoggerFactory.getLogger(ChannelDATReader.class);

    /**
     * System property used to specify the maximum buffer size used for reading columns values.
     */
    public static final String MAX_BUFFER_SIZE_OVERRIDE_SYSTEM_PROP =
            "com.pb.dp.tab.MaxDatBufferSize";

    static final int MAX_BUFFER_SIZE = 128000;

    private final IFileChannel m_channel;

    private final ByteBuffer m_buf;

    private final String m_encoding;

    private final DATHeader m_headerInfo;

    private final IAttributeReader m_attributeReader;
    private final IRecordHeaderReader m_recordHeaderReader;
    /**
     * Long.MAX_VALUE marks the buffer as empty, so the first call to positionBufferForBytes always
     * reloads it.
     */
    private long m_bufferStartLocation = Long.MAX_VALUE;
    private RecordHeader m_recordHeader;

    /**
     * Constructor. Prepares the DAT reader for reading column values; reads the header and prepares the table
     * information.
     * 
     * @param dbType
     *            the Database type of the DAT
     * @param fileChannel
     *            the IFileChannel we use to read the DAT
     * @param columnInfos
     *            the expected columns; if we find a column type we don't expect, or the wrong number of columns, we
     *            abort
     * @param encoding
     *            the CharSet of the data contained in this DAT; used for translating attribute Strings only
     */
    public ChannelDATReader(final DBType dbType, final IFileChannel fileChannel,
            final IAttributeDefinition[] columnInfos, final CharSet encoding) {
        this(dbType, fileChannel, columnInfos, encoding, getCustomerSpecifiedMaxBufferSize());
    }

    ChannelDATReader(final DBType dbType, final IFileChannel fileChannel,
            final IAttributeDefinition[] columnInfos, final CharSet encoding,
            final Integer customerSpecifiedMaxBufferSize) {
        // Only the Java IO name of the charset is kept; attribute readers use it to decode
        // strings.
        m_encoding = encoding.getJavaIOEncoding();

        m_channel = fileChannel;
        try {
            // NATIVE and DBF share the same record header reader, while NATIVEX needs the column
            // count to size its record header.
            switch (dbType) {
            case NATIVE:
                m_headerInfo = new NativeDATHeaderReader(m_channel, columnInfos, encoding)
                        .readHeader();
                m_attributeReader = new NativeAttributeReader();
                m_recordHeaderReader = new NativeRecordHeaderReader();
                break;
            case DBF:
                m_headerInfo = new DBFDATHeaderReader(m_channel, columnInfos, encoding)
                        .readHeader();
                m_attributeReader = new DBFAttributeReader();
                m_recordHeaderReader = new NativeRecordHeaderReader();
                break;
            case NATIVEX:
                m_headerInfo = new NativeXDATHeaderReader(m_channel, columnInfos, encoding)
                        .readHeader();
                m_attributeReader = new NativeAttributeReader();
                m_recordHeaderReader = new NativeXRecordHeaderReader(m_headerInfo.getTableInfo()
                        .getColumnCount());
                break;
            default:
                throw new DATFileReaderException("Unhandled DBType: " + dbType, m_channel.getFile());
            }
        } catch (IOException e) {
            // The IOException cause is not passed on; only the file and a fixed message reach the
            // caller.
            throw new DATFileReaderException("Error reading from file.", fileChannel.getFile());
        }

        // The header must be read first, because the buffer size depends on its record size and
        // largest field.
        int bufferSize = calculateBufferSize(customerSpecifiedMaxBufferSize, m_headerInfo);

        // Little-endian order is set here, so every attribute and record header reader gets values
        // in that order.
        m_buf = ByteBuffer.allocateDirect(bufferSize);
        m_buf.order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Calculates the buffer size that should be used to read rows from the dat file.
     * <p>
     * If the {@link ChannelDATReader#MAX_BUFFER_SIZE_OVERRIDE_SYSTEM_PROP} system property is set then it will be used as
     * the maximum buffer size. If not set then a default maximum value will be used.
     * </p>
     * <p>
     * If the buffer is smaller than the row size it must still hold the largest field. Without a customer specified
     * size the buffer is extended to fit it; a customer specified size that is too small for it is an error.
     * </p>
     * @param customerSpecifiedMaxBufferSize
     *      maximum size of the buffer
     * @param headerInfo
     *      size specs for the data being read from the dat file.
     * @return
     *      the correct size of the buffer
     */
    private int calculateBufferSize(
            final Integer customerSpecifiedMaxBufferSize, final DATHeader headerInfo) {
        // The sizes are longs, but each result below is cast to int, so record sizes above
        // Integer.MAX_VALUE are not supported.
        final long recordSize = headerInfo.getRecordSize();
        final long maxFieldSize = headerInfo.getMaxFieldSize();

        int bufferSize;
        if(customerSpecifiedMaxBufferSize == null) {
            // allocate a buffer if no customer specified size and populate as many columns as possible
            bufferSize = (int) Math.min(MAX_BUFFER_SIZE, recordSize);
            if(bufferSize < recordSize) {
                // the buffer is too small to hold a whole record so just extend it to ensure at least one column fits.
                bufferSize = (int) Math.max(bufferSize, maxFieldSize);
            }
        }
        else {
            // If the property gives 1000 and a record is 5000 bytes with a 2000 byte field, the
            // size grows to 2000 and the check below rejects it.
            bufferSize = (int) Math.min(customerSpecifiedMaxBufferSize, recordSize);
            if(bufferSize < recordSize) {
                // the buffer must be able to hold the largest field
                bufferSize = (int) Math.max(bufferSize, maxFieldSize);
                if(bufferSize > customerSpecifiedMaxBufferSize) {
                    String message = "Maximum DAT buffer size needs to be at least the maximum field length. (" + maxFieldSize + ")";
                    LOG.error(message);
                    throw new DATFileReaderException(message, m_channel.getFile() );
                }
            }
        }
        return bufferSize;
    }

    private static Integer getCustomerSpecifiedMaxBufferSize() {
        final String maxBufferSize = System.getProperty(MAX_BUFFER_SIZE_OVERRIDE_SYSTEM_PROP);
        // A value that is not a number makes Integer.valueOf throw NumberFormatException, so
        // construction fails.
        return maxBufferSize == null ? null : Integer.valueOf(maxBufferSize);
    }

    @Override
    public void close() {
        if (m_channel != null) {
            m_channel.close();
        }
    }

    public DATTableInfo getTableInfo() {
        return m_headerInfo.getTableInfo();
    }

    /**
     * Records are numbered from 1. Record 1 starts right after the header, for example 417 + (3 -
     * 1) * 50 = 517 for record 3.
     */
    private long getRecordStart(final long record) {
        return m_headerInfo.getHeaderSize() + (record - 1) * m_headerInfo.getRecordSize();
    }

    @Override
    public long getRecordCount() {
        return m_headerInfo.getRecordCount();
    }

    @Override
    public boolean isDeleted(final long record) throws IOException {
        // This also stores m_recordHeader, which getValue reads for the null-field check, so
        // isDeleted must run first there.
        loadRecordHeader(record);
        return m_recordHeader.isDeleted();
    }

    private void loadRecordHeader(final long record) throws IOException {
        positionBufferForBytes(getRecordStart(record), m_recordHeaderReader.getMaxHeaderSize());
        m_recordHeader = m_recordHeaderReader.readRecordHeader(m_buf);
    }

    private void positionBufferForBytes(final long start, final int minimumBytes) throws IOException {
        // The buffer is refilled only when the requested range is not fully inside the bytes
        // loaded last time.
        if(start < m_bufferStartLocation || (start + minimumBytes) > (m_bufferStartLocation + m_buf.capacity())) {
            // we are outside of the buffer so need to reload it
            m_buf.rewind();
            // The read starts at position 0 of the buffer; a short read near the end of the file
            // is accepted, and only -1 is treated as end of file.
            int bytesRead = m_channel.read(m_buf, start);
            if (bytesRead == -1) {
                throw new EOFException();
            }
            m_bufferStartLocation = start;
        }
        // The position is relative to the start of the buffer, so later readers can read straight
        // from the field.
        m_buf.position((int)(start - m_bufferStartLocation));
    }

    @Override
    public IAttributeValue getValue(final long record, final int column, IAttributeValue attr)
            throws IOException {
        if (isDeleted(record)) {
            throw new DATFileReaderException("Deleted Record!", m_channel.getFile());
        }
        // Null fields come from the record header, so no field bytes are read for them.
        if (m_recordHeader.isNullField(column)) {
            attr = attr == null ? new AllType() : attr;
            attr.setNull();
            return attr;
        }
        positionBufferForBytes(getRecordStart(record) + m_headerInfo.getFieldOffset(column), getFieldSize(column));
        return m_attributeReader.read(m_buf, m_headerInfo.getTableInfo().getColumnInfo(column), attr, m_encoding);
    }

    private int getFieldSize(final int column) {
        // The last column has no next offset, so it runs to the end of the record.
        if(column+1 >= m_headerInfo.getTableInfo().getColumnCount()) {
            return (int) (m_headerInfo.getRecordSize() - m_headerInfo.getFieldOffset(column));
        }
        else {
            return (int) (m_headerInfo.getFieldOffset(column+1) - m_headerInfo.getFieldOffset(column));
        }
    }
}
