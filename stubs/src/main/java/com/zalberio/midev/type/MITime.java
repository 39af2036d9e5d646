// Stand-in for the absent framework: a time of day as stored in TAB attribute columns (milliseconds since midnight).
package com.zalberio.midev.type;

/**
 * An immutable time of day. The .dat file and the .ind keys hold it as a 4-byte count of
 * milliseconds since midnight; a negative count (-1 marks an empty time) reads as midnight.
 */
public final class MITime implements Comparable<MITime> {
    private static final int MILLIS_PER_SECOND = 1000;
    private static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    private static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

    private final int m_milliseconds;

    /**
     * @param milliseconds milliseconds since midnight
     */
    public MITime(int milliseconds) {
        m_milliseconds = Math.max(milliseconds, 0);
    }

    public int getHour() {
        return m_milliseconds / MILLIS_PER_HOUR;
    }

    public int getMinute() {
        return (m_milliseconds % MILLIS_PER_HOUR) / MILLIS_PER_MINUTE;
    }

    /** Seconds within the minute, with the milliseconds as the fraction. */
    public double getSeconds() {
        return (m_milliseconds % MILLIS_PER_MINUTE) / (double) MILLIS_PER_SECOND;
    }

    @Override
    public int compareTo(MITime other) {
        return Integer.compare(m_milliseconds, other.m_milliseconds);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MITime && ((MITime) o).m_milliseconds == m_milliseconds;
    }

    @Override
    public int hashCode() {
        return m_milliseconds;
    }

    /** HH:mm:ss.SSS */
    @Override
    public String toString() {
        return String.format("%02d:%02d:%02d.%03d", getHour(), getMinute(),
            (m_milliseconds % MILLIS_PER_MINUTE) / MILLIS_PER_SECOND, m_milliseconds % MILLIS_PER_SECOND);
    }
}
