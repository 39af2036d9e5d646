package com.zalberio.midev.dp.tab.map;

import com.zalberio.midev.io.channels.IFileChannel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reader for generic map file blocks
 *
 */
public final class MapFileBlockReader {

    // number of blocks to cache
    static final int DEFAULT_CACHE_SIZE = 8;

    private final IFileChannel m_channel;
    /**
     * Short, so a block size above 32767 cannot be represented.
     */
    private final short m_blockSize;
    private final ByteBuffer m_buffer; // cache buffer
    private long m_offset; // offset of buffer
    private int m_length; // bytes read into the buffer

    public MapFileBlockReader(final IFileChannel channel, final short blockSize) {
        m_channel = channel;
        m_blockSize = blockSize;
        // Holds up to eight consecutive blocks so sequential block reads usually need no new
        // channel read.
        m_buffer = ByteBuffer.allocate(m_blockSize * DEFAULT_CACHE_SIZE);
        m_buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Starting offset is set so the first request misses the cache, and with nothing read yet
        // so does a request at or above Integer.MAX_VALUE.
        m_offset = Integer.MAX_VALUE;
    }

    public ByteBuffer readBlock(long offset, ByteBuffer data) {
        if (offset < 0) {
            throw new MAPFileReaderException("Invalid offset: " + offset, getMapFile());
        }

        // A missing or too-small target buffer is replaced by a new one, so callers must use the
        // returned buffer.
        if (data == null || data.capacity() < m_blockSize) {
            data = ByteBuffer.allocate(m_blockSize);
            data.order(ByteOrder.LITTLE_ENDIAN);
        } else {
            data.rewind();
        }

        // The cache is refilled starting at the requested offset whenever the block is not
        // entirely inside the bytes last read.
        if (offset < m_offset || (offset + m_blockSize) > (m_offset + m_length)) {

            // offset outside of current buffer
            m_buffer.clear();

            try {
                // read block
                int bytesRead = m_channel.read(m_buffer, offset);
                // Reading fewer bytes than a full block counts as reading past end of file; a
                // short read near the end that still covers one block is accepted.
                if (bytesRead < m_blockSize) {
                    throw new MAPFileReaderException("Seek past end of file: " + offset, getMapFile());
                }

                m_length = bytesRead;

                // get ready to copy from m_buffer into data buffer
                m_buffer.rewind();

            } catch (IOException e) {
                throw new MAPFileReaderException(e.getMessage(), getMapFile(), e);
            }

            // set (new) offset
            m_offset = offset;
        }

        // calculate read position inside the cache buffer
        int pos = (int) (offset - m_offset);

        // set up buffer
        m_buffer.limit(pos + m_blockSize);
        // The limit is set before the position, so the copy below moves exactly one block.
        m_buffer.position(pos);

        // copy from cache buffer into data buffer
        data.put(m_buffer);

        // prepare to relinquish buffer
        data.rewind();

        return data;
    }

    public File getMapFile() {
        return m_channel.getFile();
    }
}
