// Stand-in for the absent framework: keeps read channels open per file so that readers can share and reuse them.
package com.zalberio.midev.io.channels;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zalberio.midev.io.channels.NonCachingFileChannelProvider.DirectFileChannel;

/**
 * A provider that keeps one open channel per file and shares it between the readers of that
 * file. Closing a channel got from the pool gives it back; the file stays open for the next
 * request. Channels not in use are closed, least recently used first, when more files than the
 * configuration allows are open. A file whose last-modified time or size has changed since it
 * was opened is opened afresh. When the pool is disabled every request opens a channel of its
 * own that closing really closes.
 */
public class FileChannelPool implements IFileChannelProvider {

    /** Open files by absolute path, least recently used first. */
    private final Map<String, Entry> m_entries = new LinkedHashMap<>(16, 0.75f, true);
    private FileChannelPoolConfig m_config;
    private boolean m_enabled = true;
    private long m_hits;
    private long m_misses;
    private int m_openChannels;

    public FileChannelPool(FileChannelPoolConfig config) {
        m_config = config;
    }

    @Override
    public IFileChannel get(File file) {
        synchronized (this) {
            if (m_enabled) {
                String key = keyOf(file);
                Entry entry = m_entries.get(key);
                if (entry != null && entry.isCurrent()) {
                    m_hits++;
                } else {
                    m_misses++;
                    if (entry != null) {
                        m_entries.remove(key);
                        retire(entry);
                    }
                    entry = new Entry(file);
                    m_openChannels++;
                    m_entries.put(key, entry);
                }
                entry.m_users++;
                trim();
                return new PooledFileChannel(file, entry);
            }
        }
        return NonCachingFileChannelProvider.open(file);
    }

    /** Whether channels are pooled. */
    public synchronized boolean isEnabled() {
        return m_enabled;
    }

    /** Turns pooling on or off; turning it off closes the pooled files (those in use when released). */
    public synchronized void setEnabled(boolean enabled) {
        m_enabled = enabled;
        if (!enabled) {
            clear();
        }
    }

    /**
     * Reads the configuration from a properties file (key {@code maxOpenChannels}).
     *
     * @throws java.io.UncheckedIOException when the file cannot be read
     */
    public void setConfiguration(File configurationFile) {
        setConfiguration(FileChannelPoolConfig.read(configurationFile));
    }

    /** Uses the given configuration from now on, closing idle files beyond its limit. */
    public synchronized void setConfiguration(FileChannelPoolConfig config) {
        m_config = config;
        trim();
    }

    /** Drops every pooled file: idle ones are closed now, ones in use when released. */
    public synchronized void clear() {
        for (Entry entry : m_entries.values()) {
            retire(entry);
        }
        m_entries.clear();
    }

    /** Drops the given files from the pool, as {@link #clear()} does for all. */
    public synchronized void clear(List<File> files) {
        for (File file : files) {
            Entry entry = m_entries.remove(keyOf(file));
            if (entry != null) {
                retire(entry);
            }
        }
    }

    /** The pool's counters now. */
    public synchronized FileChannelPoolStatistics getStatistics() {
        return new FileChannelPoolStatistics(m_hits, m_misses, m_openChannels);
    }

    private static String keyOf(File file) {
        return file.toPath().toAbsolutePath().normalize().toString();
    }

    /** Closes idle files, least recently used first, until the configured number are open. */
    private void trim() {
        int excess = m_entries.size() - m_config.getMaxOpenChannels();
        Iterator<Entry> it = m_entries.values().iterator();
        while (excess > 0 && it.hasNext()) {
            Entry entry = it.next();
            if (entry.m_users == 0) {
                it.remove();
                closeEntry(entry);
                excess--;
            }
        }
    }

    /** Marks an entry no longer pooled, closing it now if nobody uses it. */
    private void retire(Entry entry) {
        entry.m_retired = true;
        if (entry.m_users == 0) {
            closeEntry(entry);
        }
    }

    private void closeEntry(Entry entry) {
        entry.m_channel.close();
        m_openChannels--;
    }

    private synchronized void release(Entry entry) {
        entry.m_users--;
        if (entry.m_users == 0) {
            if (entry.m_retired) {
                closeEntry(entry);
            } else {
                trim();
            }
        }
    }

    /** One open file and how many handed-out channels use it. */
    private static final class Entry {
        private final DirectFileChannel m_channel;
        private final long m_lastModified;
        private final long m_length;
        private int m_users;
        private boolean m_retired;

        Entry(File file) {
            m_lastModified = file.lastModified();
            m_length = file.length();
            m_channel = NonCachingFileChannelProvider.open(file);
        }

        boolean isCurrent() {
            File file = m_channel.getFile();
            return file.lastModified() == m_lastModified && file.length() == m_length;
        }
    }

    /** A handed-out channel; closing it gives the file back to the pool. */
    private final class PooledFileChannel implements IFileChannel {
        private final File m_file;
        private volatile Entry m_entry;

        PooledFileChannel(File file, Entry entry) {
            m_file = file;
            m_entry = entry;
        }

        @Override
        public File getFile() {
            return m_file;
        }

        @Override
        public int read(ByteBuffer dst, long position) throws IOException {
            Entry entry = m_entry;
            if (entry == null) {
                throw new ClosedChannelException();
            }
            return entry.m_channel.read(dst, position);
        }

        @Override
        public void close() {
            Entry entry;
            synchronized (FileChannelPool.this) {
                entry = m_entry;
                m_entry = null;
            }
            if (entry != null) {
                release(entry);
            }
        }
    }
}
