// Stand-in for the absent framework: a calendar date (year, month, day) as stored in TAB attribute columns.
package com.zalberio.midev.type;

/**
 * An immutable calendar date. The fields are kept as given: the .dat reader can build a date with
 * zero fields (an empty date part beside a valid time), so no calendar check is made here.
 */
public final class MIDate implements Comparable<MIDate> {
    private final int m_year;
    private final int m_month;
    private final int m_day;

    public MIDate(int year, int month, int day) {
        m_year = year;
        m_month = month;
        m_day = day;
    }

    public int getYear() {
        return m_year;
    }

    public int getMonth() {
        return m_month;
    }

    public int getDay() {
        return m_day;
    }

    @Override
    public int compareTo(MIDate other) {
        int result = Integer.compare(m_year, other.m_year);
        if (result == 0) {
            result = Integer.compare(m_month, other.m_month);
        }
        if (result == 0) {
            result = Integer.compare(m_day, other.m_day);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MIDate)) {
            return false;
        }
        MIDate other = (MIDate) o;
        return m_year == other.m_year && m_month == other.m_month && m_day == other.m_day;
    }

    @Override
    public int hashCode() {
        return (m_year * 13 + m_month) * 32 + m_day;
    }

    /** ISO form, yyyy-MM-dd. */
    @Override
    public String toString() {
        return String.format("%04d-%02d-%02d", m_year, m_month, m_day);
    }
}
