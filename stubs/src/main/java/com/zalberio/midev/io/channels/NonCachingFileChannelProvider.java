// Stand-in for the absent framework: opens a new channel on every request and really closes it.
package com.zalberio.midev.io.channels;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

/**
 * Provider that keeps nothing open: each {@link #get(File)} opens the file, and closing the
 * channel closes the file.
 */
public class NonCachingFileChannelProvider implements IFileChannelProvider {

    private static final NonCachingFileChannelProvider INSTANCE = new NonCachingFileChannelProvider();

    /** The shared instance. */
    public static IFileChannelProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public IFileChannel get(File file) {
        return open(file);
    }

    /** Opens the file for reading. */
    static DirectFileChannel open(File file) {
        try {
            return new DirectFileChannel(file, FileChannel.open(file.toPath(), StandardOpenOption.READ));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot open file: " + file.getPath(), e);
        }
    }

    /**
     * A channel that owns an open {@link FileChannel}.
     */
    static final class DirectFileChannel implements IFileChannel {
        private final File m_file;
        private final FileChannel m_channel;

        DirectFileChannel(File file, FileChannel channel) {
            m_file = file;
            m_channel = channel;
        }

        @Override
        public File getFile() {
            return m_file;
        }

        @Override
        public int read(ByteBuffer dst, long position) throws IOException {
            if (!m_channel.isOpen()) {
                throw new ClosedChannelException();
            }
            int total = 0;
            while (dst.hasRemaining()) {
                int count = m_channel.read(dst, position + total);
                if (count < 0) {
                    return total == 0 ? -1 : total;
                }
                total += count;
            }
            return total;
        }

        @Override
        public void close() {
            try {
                m_channel.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
