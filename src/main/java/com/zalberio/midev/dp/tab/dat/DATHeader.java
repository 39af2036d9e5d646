/*
 * Holds the fixed values of a DAT header: version, record count, header size, record size, column
 * definitions and per-field byte offsets. The values are assembled through the nested Builder,
 * which checks every one for null before a header is made. ChannelDATReader reads these values to
 * find records and fields and to size its read buffer. The largest field width is worked out once,
 * when the header is made, from the offsets and the record size.
 */
package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.util.ArgumentValidator;

final class DATHeader {
    private final int m_version;
    private final long m_recordCount;
    private final long m_headerSize;
    private final long m_recordSize;
    private final DATTableInfo m_tableInfo;
    private final long[] m_fieldOffsets;
    private final long m_maxFieldSize;

    /**
     * Private, so headers come only from Builder.build; the offsets array reference is stored as
     * given.
     */
    private DATHeader(final int version,
            final long recordCount,
            final long headerSize,
            final long recordSize,
            final DATTableInfo tableInfo,
            final long[] fieldOffsets) {

        m_version = version;
        m_recordCount = recordCount;
        m_headerSize = headerSize;
        m_recordSize = recordSize;
        m_tableInfo = tableInfo;
        m_fieldOffsets = fieldOffsets;
        // Must run after m_fieldOffsets and m_recordSize are assigned, since it reads both.
        m_maxFieldSize = calculateMaxFieldSize(m_fieldOffsets, m_recordSize);
    }

    public int getVersion() {
        return m_version;
    }

    public long getRecordCount() {
        return m_recordCount;
    }

    public long getHeaderSize() {
        return m_headerSize;
    }

    public long getRecordSize() {
        return m_recordSize;
    }

    /**
     * The offset counts bytes from the start of a record, not from the start of the file.
     */
    public long getFieldOffset(final int fieldIdx) {
        return m_fieldOffsets[fieldIdx];
    }

    public DATTableInfo getTableInfo() {
        return m_tableInfo;
    }

    public long getMaxFieldSize() {
        return m_maxFieldSize;
    }

    /**
     * Each width is the gap between neighbouring offsets, and the last field runs to the record's
     * end; offsets {1, 5, 15} with record size 23 give widths 4, 10 and 8, so the result is 10.
     * With a single offset the loop does nothing and the result is recordSize minus that offset.
     */
    private long calculateMaxFieldSize(final long[] fieldOffsets, final long recordSize) {
        long maxValue = Long.MIN_VALUE;
        for(int i=0; i<fieldOffsets.length-1; i++) {
            maxValue = Math.max(fieldOffsets[i+1] - fieldOffsets[i], maxValue);
        }
        return Math.max(recordSize - fieldOffsets[fieldOffsets.length-1], maxValue);
    }

    /**
     * Boxed fields start as null so build can tell an unset value from a zero; each setter returns
     * this for chaining.
     */
    static final class Builder {
        private Integer m_version;
        private Long m_recordCount;
        private Long m_headerSize;
        private Long m_recordSize;
        private DATTableInfo m_tableInfo;
        private long[] m_fieldOffsets;

        /**
         * All six values must be set first; ArgumentValidator checks each of them for a null
         * reference.
         */
        public DATHeader build() {
            ArgumentValidator.assertNotNullReference("m_version", m_version);
            ArgumentValidator.assertNotNullReference("m_recordCount", m_recordCount);
            ArgumentValidator.assertNotNullReference("m_headerSize", m_headerSize);
            ArgumentValidator.assertNotNullReference("m_recordSize", m_recordSize);
            ArgumentValidator.assertNotNullReference("m_tableInfo", m_tableInfo);
            ArgumentValidator.assertNotNullReference("m_fieldOffsets", m_fieldOffsets);

            return new DATHeader(m_version, m_recordCount, m_headerSize, m_recordSize, m_tableInfo, m_fieldOffsets);
        }

        public Builder setVersion(final int version) {
            m_version = version;
            return this;
        }

        public Builder setRecordCount(final long recordCount) {
            m_recordCount = recordCount;
            return this;
        }

        public Builder setHeaderSize(final long headerSize) {
            m_headerSize = headerSize;
            return this;
        }

        public Builder setRecordSize(final long recordSize) {
            m_recordSize = recordSize;
            return this;
        }

        public Builder setTableInfo(final DATTableInfo tableInfo) {
            m_tableInfo = tableInfo;
            return this;
        }

        public Builder setFieldOffsets(final long[] fieldOffsets) {
            m_fieldOffsets = fieldOffsets;
            return this;
        }
    }
}
