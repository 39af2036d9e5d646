package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.feature.IAttributeValue;

import java.io.Closeable;
import java.io.IOException;

/**
 * DATReader is an abstraction for doing random access reading of the individual fields
 * of a MapInfo data file.
 */
public interface DATReader extends Closeable {
    /**
     * @return the # of records in the .dat file
     */
    long getRecordCount();

    /**
     * @param record
     *            the record ID
     * @return true if this record has been 'deleted'
     * @throws IOException if an I/O error occurs
     */
    boolean isDeleted(long record) throws IOException;

    /**
     * @param row
     *            the row (record) we're accessing
     * @param column
     *            the column (field) whose data we want to read
     * @param attr
     *            the attribute we want to read the value into; if null, a new
     *            attribute will be created
     * @return the attribute value that was read. This will be the same instance
     *         that was passed in as the attr argument (to support client-side
     *         pooling of attribute instances.)
     * @throws IOException if an I/O error occurs
     */
    IAttributeValue getValue(long row, int column, IAttributeValue attr)
            throws IOException;

}
