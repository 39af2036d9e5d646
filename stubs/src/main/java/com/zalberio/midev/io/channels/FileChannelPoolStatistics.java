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

    @Override
    public String toString() {
        return "FileChannelPoolStatistics[hits=" + m_hits + ", misses=" + m_misses
                + ", open=" + m_openChannels + "]";
    }
}
