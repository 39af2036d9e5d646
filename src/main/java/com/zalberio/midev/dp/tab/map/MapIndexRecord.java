package com.zalberio.midev.dp.tab.map;

import java.io.IOException;

/**
 * An entry in an index section in a block file.
 */
public final class MapIndexRecord
{
    /** The bounding rectangle. */
    private final IntRect m_bounds;

    /** The block offset. */
    private final long m_blockOffset;

    /**
     * Reads an index record from the given block.
     * @param in input stream.
     * @throws IOException if an error occurs.
     */
    public MapIndexRecord(final MapFileBlock in) throws IOException
    {
        // Records are aligned to an 8 byte boundary before reading, which is why native x records
        // take 24 bytes each.
        in.uncheckedAlignTo8ByteOffset();
        m_bounds = new IntRect(
            in.uncheckedReadInt(),
            in.uncheckedReadInt(),
            in.uncheckedReadInt(),
            in.uncheckedReadInt());
        // The four ints are read in xmin, ymin, xmax, ymax order, matching the IntRect
        // constructor.
        m_blockOffset = in.uncheckedReadOffsetWithAlignment();
    }

    /** @return the bounding rectangle of the block pointed to */
    public IntRect getBounds()
    {
        return m_bounds;
    }

    /** @return the block offset of the data block pointed to */
    public long getBlockOffset()
    {
        return m_blockOffset;
    }

    /**
     * Computes the byte size of an index section.
     * @param block index section block.
     * @return the index section size in bytes.
     */
    public static int calcNumBytes(final MapFileBlock block)
    {
        if (block.isNativeX())
        {
            // Native x records take 24 bytes plus a 4 byte header, so 10 records give 244 bytes.
            return block.getNumRecords() * 24 + 4;
        }

        // Other records take 20 bytes each, sixteen for the bounds and four for the offset, so 10
        // records give 200 bytes.
        return block.getNumRecords() * 20;
    }
}
