// Stand-in for the absent framework: a snapshot of a FileChannelPool's counters.
package com.zalberio.midev.io.channels;

/**
 * Counters of a {@link FileChannelPool} at the moment they were taken.
 */
public class FileChannelPoolStatistics {

    private final long m_hits;
    private final long m_misses;
    private final int m_openChannels;

    FileChannelPoolStatistics(long hits, long misses, int openChannels) {
        m_hits = hits;
        m_misses = misses;
        m_openChannels = openChannels;
    }

    /** Requests served by a channel the pool already had open. */
    public long getHits() {
        return m_hits;
    }

    /** Requests for which the pool had to open the file. */
    public long getMisses() {
        return m_misses;
    }

    /** Files the pool holds open now. */
    public int getOpenChannelCount() {
        return m_openChannels;
    }

    @Override
    public String toString() {
        return "FileChannelPoolStatistics[hits=" + m_hits + ", misses=" + m_misses
                + ", open=" + m_openChannels + "]";
    }
}
