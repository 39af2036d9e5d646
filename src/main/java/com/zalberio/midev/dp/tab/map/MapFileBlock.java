package com.zalberio.midev.dp.tab.map;

import com.zalberio.midev.dp.tab.util.NativeTABUtils;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.IOUtilities;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wrapper for a generic MapInfo map file block.
 * A MapFileBlock keeps track of its position in the map file, so successive
 * reads on the same MapFileBlock object will benefit
 * from I/O caching inside the MapFileBlockReader.
 *
 */
public final class MapFileBlock implements DataInput {

    private final int m_size;
    private CharSet m_charSet; // used for reading font names
    private final ByteBuffer m_data;
    private final MapFileBlockReader m_reader;
    /**
     * The header for the current block. Changes when a new block is read.
     */
    private Header m_curHeader;
    /**
     * The number of bytes in the header for the current block.
     */
    private int m_curHeaderSize;
    private long m_fileOffset;
    private boolean m_bDirty;
    private final boolean m_isNativeX;

    public MapFileBlock(MapFile mapFile) {
        this(mapFile.getMapFileBlockReader(), mapFile.getMapHeader().getBlockSize(),
                mapFile.getMapHeader().getVersion(), mapFile.getCharset());
    }

    public MapFileBlock(MapFileBlockReader reader, int blockSize,
                        MapFileVersion version, CharSet charSet) {
        m_size = blockSize;
        m_charSet = charSet;
        m_fileOffset = 0;
        m_data = ByteBuffer.allocate(m_size);
        m_data.order(ByteOrder.LITTLE_ENDIAN);
        m_bDirty = true;
        m_reader = reader;
        m_isNativeX = version.isNativeX();
    }

    /**
     * Reads a map file block at the specified file position.
     * This data is then accessible
     * via the other methods on this class.
     * First, use getType() to determine the block type. Then,
     * read through the header (e.g., call getNumBytes() and read).
     * Then, start reading data.
     * Use getPos to determine your read position in the current block.
     * For data blocks, use remainingInDataBlock() to see how many bytes are
     * remaining in the current chunk.
     *
     * @param offset file offset of the block
     */
    public void readBlock(long offset) throws IOException {
        // Splits an arbitrary file offset into its block start and in-block position, e.g. with
        // 512-byte blocks offset 1300 gives block 1024 and pos 276.
        int pos = (int) (offset % m_size);

        offset -= pos;

        // The block is reread and its header parsed only when the cached block is stale or a
        // different block is wanted; otherwise only the position moves.
        if (m_bDirty || m_fileOffset != offset) {
            try {
                m_reader.readBlock(offset, m_data);
            } catch (MAPFileReaderException e) {
                // just rethrow unnecessarily wrapped exceptions
                throw e;
            } catch (Exception e) {
                throw new MAPFileReaderException(e.getMessage(),
                        m_reader.getMapFile(), e);
            }

            m_bDirty = false;
            m_fileOffset = offset;
            // Every block starts with a 2-byte type code; the header constructors then read the
            // rest of the header from the buffer.
            short rawType = uncheckedReadShort();
            MapBlockType type = MapBlockType.parse(rawType);
            if (type == null) {
                throw new MAPFileReaderException("Invalid block type: " + rawType,
                        m_reader.getMapFile());
            }

            switch (type) {
                default:
                    throw new MAPFileReaderException("Invalid block type: " + type,
                            m_reader.getMapFile());
                case HEADER:
                    m_curHeader = new Header(MapBlockType.HEADER, 0);
                    break;
                case INDEX:
                    m_curHeader = new IndexHeader(this);
                    break;
                case GEOMETRY:
                    m_curHeader = new GeometryHeader(this);
                    break;
                case DATA:
                    m_curHeader = new DataHeader(this);
                    break;
                case UNUSED:
                    m_curHeader = new UnusedHeader(this);
                    break;
                case STYLE:
                    m_curHeader = new StyleHeader(this);
                    break;
            }
            // The header size is the buffer position after header parsing; getPos() counts from
            // here.
            m_curHeaderSize = m_data.position();
        }
        // A pos of 0 puts the position just after the header, so offset 0 within a block means
        // the first data byte, also in a block that was already read.
        if (pos != 0) {
            m_data.position(pos);
        } else {
            m_data.position(m_curHeaderSize);
        }
    }

    /**
     * Gets the type of the current block.
     * @return block type
     */
    public MapBlockType getType() { return m_curHeader.getType(); }

    /**
     * Gets the number of bytes in the current block.
     * @return number of bytes
     */
    public int getNumBytes() { return m_curHeader.getNumBytes(); }

    /**
     * Gets the number of records associated with this index block.
     *
     * @return number of records in the index block.
     */
    public int getNumRecords() {
        // Valid only when the current block is INDEX; other types throw ClassCastException.
        return ((IndexHeader)m_curHeader).m_NumRecords;
    }

    long getNextStyleBlock() {
        return ((StyleHeader) m_curHeader).m_NextStyleBlock;
    }

    /**
     * Gets the base value for x-coordinates in this block.
     *
     * @return base value of x coordinate
     */
    public int getBasePointX() {
        return ((GeometryHeader) m_curHeader).m_baseX;
    }

    /**
     * Gets the base value for y-coordinates in this block.
     *
     * @return base value of y coordinate
     */
    public int getBasePointY() {
        return ((GeometryHeader) m_curHeader).m_baseY;
    }

    /**
     * Gets the offset where the next read will occur. Position 0 is
     * the first byte after the block header.
     *
     * @return current position
     */
    public int getPos() { return m_data.position() - m_curHeaderSize; }

    /**
     * Gets the file offset where the next read will occur.
     *
     * @return current file position
     */
    public long getCurrentFilePos() {
        return m_fileOffset + m_data.position();
    }

    /**
     * Moves to the next chained data block only for DATA blocks; for other types the read simply
     * continues in the buffer.
     */
    private void checkDataInput(int numBytes) throws IOException {
        if (numBytes > remainingInDataBlock())
            nextDataBlock();
    }

    private void nextDataBlock() throws IOException {
        if (m_curHeader.getType() == MapBlockType.DATA) {
            DataHeader d = (DataHeader) m_curHeader;
            if (d.m_NextDataBlock == 0) {
                throw new MAPFileReaderException("Unexpected end of data block chain.",
                        m_reader.getMapFile());
            }
            // Chained data blocks must themselves be DATA blocks, otherwise reading stops with an
            // exception.
            readBlock(d.m_NextDataBlock);
            if (m_curHeader.getType() != MapBlockType.DATA) {
                throw new MAPFileReaderException("Invalid data block.",
                        m_reader.getMapFile());
            }
        }
    }

    /**
     * Gets the number of bytes remaining in the current chunk.
     *
     * @return bytes remaining
     */
    public int remainingInDataBlock() {
        // Header byte count minus bytes already read since the end of the header.
        return m_curHeader.getNumBytes() - getPos();
    }

    public boolean readBoolean() throws IOException {
        return readUnsignedByte() != 0;
    }

    // unchecked read methods use much less overhead to do the actual read
    // do not use them without having ensured you won't read off the end

    public byte readByte() throws IOException {
        checkDataInput(1);
        return uncheckedReadByte();
    }

    /**
     * Reads a 2-byte char.
     * @return char value
     */
    public char readChar() throws IOException {
        checkDataInput(2);
        return m_data.getChar();
    }

    public double readDouble() throws IOException {
        checkDataInput(8);
        return m_data.getDouble();
    }

    public float readFloat() throws IOException {
        checkDataInput(4);
        return m_data.getFloat();
    }

    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    /**
     * Reads byte by byte so that a range crossing a data block boundary follows the chain.
     */
    public void readFully(byte[] b, int offset, int len) throws IOException {
        for (int i = 0; i < len; ++i)
            b[offset + i] = readByte();
    }

    public int uncheckedReadInt() {
        return m_data.getInt();
    }

    public int readInt() throws IOException {
        checkDataInput(4);
        return uncheckedReadInt();
    }

    public String readLine() {
        throw new UnsupportedOperationException("MapFileBlock.readLine() not implemented");
    }

    private long uncheckedReadLong() {
        return m_data.getLong();
    }

    /**
     * Reads a binary long from this file.
     * The binary format is little Endian.
     * @return the long read
     * @throws IOException if an I/O error occurs.
     */
    public long readLong() throws IOException {
        checkDataInput(8);
        return uncheckedReadLong();
    }

    public short uncheckedReadShort() {
        return m_data.getShort();
    }

    public byte uncheckedReadByte() {
        return m_data.get();
    }

    public short readShort() throws IOException {
        checkDataInput(2);
        return uncheckedReadShort();
    }

    public int readUnsignedByte() throws IOException {
        checkDataInput(1);
        return IOUtilities.readUnsignedByte(m_data);
    }

    /**
     * Reads an unsigned "little endian" short from this file.
     * Combines two bytes from memory as a little endian unsigned short.
     * The binary format is little Endian.
     * @return the unsigned short read
     * @throws IOException if an I/O error occurs
     */
    public int readUnsignedShort() throws IOException {
        checkDataInput(2);
        return IOUtilities.readUnsignedShort(m_data);
    }

    public String readUTF() {
        throw new UnsupportedOperationException("MapFileBlock.readUTF() not implemented");
    }

    /**
     * Crosses at most one block boundary; the remainder is skipped from the current position in
     * the next block, which is just after its header. Blocks other than DATA skip on in the
     * buffer, as their reads do.
     */
    public int skipBytes(int n) throws IOException {
        int remainder = n - this.remainingInDataBlock();
        if (remainder > 0 && m_curHeader.getType() == MapBlockType.DATA) {
            nextDataBlock();
            IOUtilities.skipBytes(m_data, remainder);
        } else {
            IOUtilities.skipBytes(m_data, n);
        }
        return n;
    }

    public long readOffset() throws IOException {
        if (m_isNativeX)
            return readLong();
        else
            return readInt();
    }

    /**
     * In native X files 8-byte offsets sit on 8-byte boundaries within the block, so padding is
     * skipped first.
     */
    public long uncheckedReadOffsetWithAlignment() {
        if (m_isNativeX) {
            uncheckedAlignTo8ByteOffset();
            return uncheckedReadLong();
        } else {
            return uncheckedReadInt();
        }
    }

    public void uncheckedSkipOffset() {
        if (m_isNativeX) {
            uncheckedAlignTo8ByteOffset();
            IOUtilities.skipBytes(m_data, 8);
        } else {
            IOUtilities.skipBytes(m_data, 4);
        }
    }

    /**
     * E.g. at position 10, 6 bytes are skipped to reach 16; positions already on a multiple of 8
     * do not move.
     */
    public void uncheckedAlignTo8ByteOffset() {
        if (!m_isNativeX)
            return;
        int i = m_data.position() % 8;
        if (i > 0) {
            IOUtilities.skipBytes(m_data, 8 - i);
        }
    }

    /**
     * Reads a use count
     */
    public long readUseCount() throws IOException {
        if (m_isNativeX)
            return readLong();
        else
            return readInt();
    }

    /**
     * Reads an ID, 8 bytes for native X files and 4 bytes otherwise
     */
    public long readID() throws IOException {
        if (m_isNativeX)
            return readLong();
        else
            return readInt();
    }

    /**
     * Reads a style index, 2 bytes for native X files and 1 byte otherwise
     */
    public int readStyleIndex() throws IOException {
        if (m_isNativeX)
            return readUnsignedShort();
        else
            return readUnsignedByte();
    }

    public void skipStyleIndex() throws IOException {
        if (m_isNativeX)
            skipBytes(2);
        else
            skipBytes(1);
    }

    /**
     * Reads a font name (a "class 2" string, read from a fixed
     * size buffer) from the current position in this file;
     * i.e., reads bytes until the end of the font name (either
     * the fixed size buffer is consumed, or a 0x00 byte)
     * The binary format is little Endian.
     * @return fontname string
     * @throws IOException if an I/O error occurs.
     */
    public String readFontName() throws IOException {
        byte[] buffer;
        if(m_isNativeX) {
            buffer = new byte[260];
            readFully(buffer);
            // Native X font names use a 260-byte field in the file charset; other files use 32
            // bytes decoded with the platform default charset.
            int length = NativeTABUtils.getStringLength(buffer,
                    m_charSet.getJavaIOEncoding());
            return new String(buffer, 0, length, m_charSet.getJavaIOEncoding());
        } else {
            buffer = new byte[32];
            readFully(buffer);
            int length = 0;
            while (length < 32 && buffer[length] != 0)
                length++;
            return new String(buffer, 0, length);
        }
    }

    /**
     * Bit 62 of the ID marks a deleted record (bit 30 for 4-byte IDs).
     */
    public boolean checkDeleted(long id) {
        if (m_isNativeX)
            return ((id & 0x4000000000000000l) != 0);
        else
            return ((id & 0x40000000) != 0);
    }

    /**
     * Clears the top two bits, which include the deleted flag, leaving the plain ID.
     */
    public long maskID(long id) {
        if(m_isNativeX)
            id &= 0x3fffffffffffffffl;
        else
            id &= 0x3fffffff;
        return id;
    }

    public boolean isNativeX() { return m_isNativeX; }

    private static class Header {
        private final int m_numBytes; private final MapBlockType m_type;

        private Header(MapBlockType type, int numBytes) {
            m_type = type; m_numBytes = numBytes;
        }

        int getNumBytes() { return m_numBytes; }

        public MapBlockType getType() {
            return m_type;
        }
    }

    private static final class DataHeader extends Header {
        private final long m_NextDataBlock;

        private DataHeader(MapFileBlock in) {
            super(MapBlockType.DATA, in.uncheckedReadShort());
            m_NextDataBlock = in.uncheckedReadOffsetWithAlignment();
        }
    }

    private static final class GeometryHeader extends Header {
        private final int m_baseX; private final int m_baseY;

        private GeometryHeader(MapFileBlock in) {
            super(MapBlockType.GEOMETRY, in.uncheckedReadShort());
            m_baseX = in.uncheckedReadInt();
            m_baseY = in.uncheckedReadInt();
            in.uncheckedSkipOffset();
            in.uncheckedSkipOffset();
        }
    }

    private static final class IndexHeader extends Header {
        private final short m_NumRecords;

        private IndexHeader(MapFileBlock in) {
            // Index headers carry no byte count, so data-bounded reads see zero remaining bytes in
            // INDEX blocks.
            super(MapBlockType.INDEX, 0);
            m_NumRecords = in.uncheckedReadShort();
        }
    }

    private static final class StyleHeader extends Header {
        private final long m_NextStyleBlock;

        private StyleHeader(MapFileBlock in) {
            super(MapBlockType.STYLE, in.uncheckedReadShort());
            m_NextStyleBlock = in.uncheckedReadOffsetWithAlignment();
        }
    }

    private static final class UnusedHeader extends Header {
        private UnusedHeader(MapFileBlock in) {
            super(MapBlockType.UNUSED, 0);
            // Unused blocks carry only a link offset, which is skipped.
            in.uncheckedSkipOffset();
        }
    }
}
