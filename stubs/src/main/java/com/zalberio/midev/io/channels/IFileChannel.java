// Stand-in for the absent framework: a read-only channel on one file, read at explicit positions.
package com.zalberio.midev.io.channels;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A read-only channel on a file, got from an {@link IFileChannelProvider}. Reads are positional,
 * so one channel may serve several readers. Close it when done.
 */
public interface IFileChannel extends AutoCloseable {

    /** The file this channel reads. */
    File getFile();

    /**
     * Reads bytes from the file, starting at the given file position, into the buffer from its
     * position up to its limit, stopping early only at the end of the file.
     *
     * @param dst the buffer to fill
     * @param position the file position of the first byte to read
     * @return the number of bytes read, or -1 when the position is at or past the end of the file
     * @throws IOException when reading fails or the channel is closed
     */
    int read(ByteBuffer dst, long position) throws IOException;

    /** Releases the channel; further reads fail. Closing twice has no effect. */
    @Override
    void close();
}
