// Stand-in for the absent framework: a date with a time of day, as stored in TAB DateTime columns.
package com.zalberio.midev.type;

/**
 * An immutable date and time of day.
 */
public final class MIDateTime implements Comparable<MIDateTime> {
    private final MIDate m_date;
    private final MITime m_time;

    public MIDateTime(MIDate date, MITime time) {
        m_date = date;
        m_time = time;
    }

    public int getYear() {
        return m_date.getYear();
    }

    public int getMonth() {
        return m_date.getMonth();
    }

    public int getDay() {
        return m_date.getDay();
    }

    public int getHour() {
        return m_time.getHour();
    }

    public int getMinute() {
        return m_time.getMinute();
    }

    public double getSeconds() {
        return m_time.getSeconds();
    }

    @Override
    public int compareTo(MIDateTime other) {
        int result = m_date.compareTo(other.m_date);
        return result != 0 ? result : m_time.compareTo(other.m_time);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MIDateTime)) {
            return false;
        }
        MIDateTime other = (MIDateTime) o;
        return m_date.equals(other.m_date) && m_time.equals(other.m_time);
    }

    @Override
    public int hashCode() {
        return m_date.hashCode() * 31 + m_time.hashCode();
    }

    /** ISO form, yyyy-MM-ddTHH:mm:ss.SSS */
    @Override
    public String toString() {
        return m_date + "T" + m_time;
    }
}
