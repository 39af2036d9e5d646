package com.zalberio.midev.dp.tab.ind;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.io.channels.IFileChannel;

import java.io.Closeable;
import java.io.IOException;

/**
 * This class allows reading from an index file (.ind).
 */
public final class INDReader implements Closeable {
    //File channel used to access the file.
    private final IFileChannel m_channel;

    //Index information provided by the table engine.
    private final IndexInfo m_indexInfo;

    //Index header (info known from the file alone)
    private final INDHeader m_header;

    /**
     * Constructor given a channel to read from and index info for the underlying table.
     *
     * @param indexInfo The indexes information of the table corresponding to this ind file.
     */
    public INDReader(IFileChannel fileChannel, IndexInfo indexInfo) {
        m_indexInfo = indexInfo;
        m_channel = fileChannel;

        //Parse the header, which builds the indexes but does not read rows.
        try {
            m_header = INDHeader.read(m_channel);
        } catch (RuntimeException ex) {
            // Runtime failures such as an unknown version are rethrown unchanged after closing the
            // channel.
            if (m_channel != null) {
                m_channel.close();
            }
            throw ex;
        } catch (Exception ex) {
            // Checked failures become INDFileReaderException with the file path; the path is taken
            // before close.
            String file = m_channel.getFile().getAbsolutePath();
            m_channel.close();
            throw new INDFileReaderException(ex.getMessage(), file, ex);
        }
    }

    /**
     * Constructor given a channel and index information.  This is provided for
     * testcases that cover reading from files without an associated tab file.
     *
     * @param fileChannel The channel to read the index from.
     * @param indexInfo The information on the index that is stored in the table/tab file.
     * @param header The Index header that is already read
     */

    public INDReader(IFileChannel fileChannel, IndexInfo indexInfo, INDHeader header) {
        // Uses the given header as is and reads nothing from the channel.
        m_channel = fileChannel;
        m_indexInfo = indexInfo;
        m_header = header;
    }

    /**
     * Returns row identifiers in the index file which have an exact match with the
     * supplied attribute value.
     *
     * @param attribute The attribute to search for.
     * @param columnInfo The information on the column the index this is done on.
     * @return ID number for features with the given attribute.
     */
    public long[] queryByAttribute(IAttributeValue attribute, IAttributeDefinition columnInfo) throws IOException {
        //Column names are looked up ignoring case.
        int indexNum = m_indexInfo.getIndexValue(columnInfo.getName());
        // Index numbers start at 1 and 0 means the column is not listed, so 1 is subtracted for
        // the header array.
        if (indexNum > 0) {
            return m_header.getIndex(indexNum - 1).queryByAttribute(m_header, m_channel, attribute, columnInfo);
        } else {
            // An unindexed column is reported as an unchecked exception rather than an empty
            // result.
            throw new INDFileReaderException(columnInfo.getName() + " column is not indexed", m_channel.getFile());
        }
    }

    /**
     * Closes this index file.
     */
    @Override
    public void close() {
        if (m_channel != null) {
            m_channel.close();
        }
    }

    /**
     * Gets the header portion of the index file.
     *
     * @return Header for index file.
     */
    public INDHeader getHeader() {
        return m_header;
    }

}
