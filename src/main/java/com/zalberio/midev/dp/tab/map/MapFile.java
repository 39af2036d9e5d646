/*
 * Opens a MapInfo map file over a caller's file channel. It first parses the header, unless one is
 * passed in, and then builds a block reader sized from the header's block size. Both are then
 * handed to block readers such as MapFileBlock. The instance owns the channel: it is closed when
 * construction fails, and by close(). Bounds are returned after passing the header's stored bounds
 * through the inverse of its affine transform.
 */
package com.zalberio.midev.dp.tab.map;

import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.DoubleRect;

import java.io.Closeable;

/**
 * Reader for a <a href="package-summary.html">MapInfo MapFile</a>
 *
 */
public final class MapFile implements Closeable {
    private final IFileChannel m_fileChannel;
    private final MapFileHeader m_mapHeader;
    private final MapFileBlockReader m_mapFileBlockReader;
    /**
     * Kept only to pass on through getCharset(), where MapFileBlock uses it to decode font names;
     * it is not checked for null.
     */
    private final CharSet m_charset;

    public MapFile(IFileChannel fileChannel, CharSet charset) {
        ArgumentValidator.assertNotNullReference("fileChannel", fileChannel);
        m_charset = charset;
        m_fileChannel = fileChannel;
        try {
            // The header is read from the channel first, because the block reader needs its block
            // size.
            m_mapHeader = new MapFileHeader(m_fileChannel,charset);
            m_mapFileBlockReader = new MapFileBlockReader(m_fileChannel,
                    m_mapHeader.getBlockSize());
        } catch (RuntimeException ex) {
            m_fileChannel.close();
            throw ex;
        } catch (Exception ex) {
            try {
                String file = m_fileChannel.getFile().getAbsolutePath();
                throw new MAPFileReaderException(ex.getMessage(), file, ex);
            } finally {
                m_fileChannel.close();
            }
        }
    }

    /**
     * Takes a header that is already read, so only the block reader is built here and the channel
     * is not read.
     */
    public MapFile(IFileChannel fileChannel, MapFileHeader mapFileHeader, CharSet charset) {
        ArgumentValidator.assertNotNullReference("fileChannel", fileChannel);
        ArgumentValidator.assertNotNullReference("mapFileHeader", mapFileHeader);
        m_mapHeader = mapFileHeader;
        m_charset = charset;
        m_fileChannel = fileChannel;
        try {
            m_mapFileBlockReader = new MapFileBlockReader(m_fileChannel,
                    m_mapHeader.getBlockSize());
        } catch (RuntimeException ex) {
            m_fileChannel.close();
            throw ex;
        } catch (Exception ex) {
            try {
                String file = m_fileChannel.getFile().getAbsolutePath();
                throw new MAPFileReaderException(ex.getMessage(), file, ex);
            } finally {
                if (m_fileChannel != null) {
                    m_fileChannel.close();
                }
            }
        }
    }

    public void close() {
        if (m_fileChannel != null) {
            m_fileChannel.close();
        }
    }

    /**
     * Gets the max bounds of the map.
     *
     * @return max bounds
     */
    public DoubleRect getBounds() {
        // Copies the header's entire bounds into a new rectangle before transforming it.
        DoubleRect result =
                new DoubleRect(m_mapHeader.getEntireBounds().xmin,
                        m_mapHeader.getEntireBounds().ymin,
                        m_mapHeader.getEntireBounds().xmax,
                        m_mapHeader.getEntireBounds().ymax);

        // getCopy receives the inverse of the header's affine transform, so the returned rectangle
        // is in the inverse-transformed space rather than in the stored values.
        return result.getCopy(m_mapHeader.getAffineTransform().createInverse());
    }

    /**
     * Gets the default view bounds for the map
     *
     * @return default view
     */
    public DoubleRect getDefaultView() {
        // Same conversion as getBounds, applied to the header's default view bounds.
        DoubleRect result =
                new DoubleRect(m_mapHeader.getViewBounds().xmin,
                        m_mapHeader.getViewBounds().ymin,
                        m_mapHeader.getViewBounds().xmax,
                        m_mapHeader.getViewBounds().ymax);

        return result.getCopy(m_mapHeader.getAffineTransform().createInverse());
    }

    /**
     * Gets the MapFileHeader associated with the map file.
     *
     * @return map header
     */
    public MapFileHeader getMapHeader() { return m_mapHeader; }

    public CharSet getCharset() { return m_charset; }

    /**
     * The single block reader that every MapFileBlock built from this MapFile shares, together
     * with its block cache.
     */
    public MapFileBlockReader getMapFileBlockReader() { return m_mapFileBlockReader; }
}
