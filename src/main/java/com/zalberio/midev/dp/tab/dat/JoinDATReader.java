package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.dp.tab.ind.INDReader;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;

import java.io.IOException;

/**
 * Joins two DAT tables together.  Because we may need to query
 * a TAB file DAT table to find the geometry associated with an
 * attribute read from a non-TAB table, we need an object that
 * can "read" both DAT tables at the same time.
 */
public final class JoinDATReader
    implements DATReader
{
    private final ChannelDATReader m_dat1;
    private final INDReader m_ind1;
    private final ChannelDATReader m_dat2;
    private final IAttributeDefinition[] m_columnInfos;
    /**
     * Each entry is either a dat1 column index, or a dat2 column index with the high bit set, so
     * column indices must stay below 0x80000000.
     */
    private final int[] m_columnMapping;
    /**
     * Stays -1 when the join column name is not found in dat1.
     */
    private int m_columnJoin1 = -1;
    private int m_columnJoin2 = -1;
    /**
     * Join value of the last successful index lookup; it is set to null when a lookup finds
     * nothing, so the next read queries again.
     */
    private final IAttributeValue m_prevJoinAttr;
    private long m_prevRecord;

    /**
     *
     * @param dat1 the "secondary" DAT file.  In other words, the join table that we do NOT
     * get geometry from.
     * @param ind1 the secondary IND file for the join table.
     * @param dat2 the "primary" DAT file.  The join table DAT file that we get the geometry
     * from.
     * @param joinColumnName the name of the join column, looked up in both dat1 and dat2
     * @param columnInfos the column info for the joined view; each column must exist in dat1 or dat2.
     */
    public JoinDATReader(ChannelDATReader dat1, INDReader ind1, ChannelDATReader dat2,
                         String joinColumnName, IAttributeDefinition[] columnInfos)
    {
        super();
        m_dat1 = dat1;
        m_ind1 = ind1;
        m_dat2 = dat2;
        m_columnInfos = columnInfos;
        m_prevJoinAttr = new AllType();

        m_columnMapping = new int[m_columnInfos.length];
        DATTableInfo dat1TI = m_dat1.getTableInfo();
        DATTableInfo dat2TI = m_dat2.getTableInfo();

        for (int i = 0; i < m_columnInfos.length; i++)
        {
            // try to find the column in table1.
            String colName = m_columnInfos[i].getName();
            int columnIndex = dat1TI.getColumnIndex(colName);
            // dat1 is checked first, so a column name that is present in both tables always maps
            // to dat1.
            if (columnIndex != -1)
            {
                m_columnMapping[i] = columnIndex;
            }
            else
            {
                // couldn't find it, try to find it in table2.
                columnIndex = dat2TI.getColumnIndex(colName);
                // The exception carries no message; the view column is absent from both tables.
                if (columnIndex == -1)
                {
                    // couldn't find dang thing.
                    throw new IllegalStateException();
                }

                // found it, indicate that it's from table 2.
                m_columnMapping[i] = 0x80000000 | columnIndex;
            }
        }

        // The same join column name is looked up in both tables, so it must exist under that name
        // in each.
        m_columnJoin1 = dat1TI.getColumnIndex(joinColumnName);
        m_columnJoin2 = dat2TI.getColumnIndex(joinColumnName);
    }

    public INDReader getJoinTableINDReader() { return m_ind1; }

    public DATReader getJoinTableDATReader() {
        return m_dat1;
    }

    public int getJoinTableJoinIndex() {
        return m_columnJoin1;
    }

    public ChannelDATReader getGeoTableDATReader() {
        return m_dat2;
    }

    public int getGeoTableJoinIndex() {
        return m_columnJoin2;
    }

    /**
     * {@inheritDoc}
     */
    public void close()
    {
        // Each reader is closed independently; a null one is skipped.
        if (m_dat1 != null)
            m_dat1.close();
        if (m_dat2 != null)
            m_dat2.close();
        if (m_ind1 != null)
            m_ind1.close();
    }

    /**
     * {@inheritDoc}
     */
    public long getRecordCount() {
        // Record numbers follow the primary (geometry) table, so counts and deletion flags come
        // from dat2.
        return m_dat2.getRecordCount();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDeleted(long record) throws IOException {
        return m_dat2.isDeleted(record);
    }

    /**
     * {@inheritDoc}
     */
    public IAttributeValue getValue(long record, int iColumn, IAttributeValue attr) throws IOException {
        if (attr == null)
        {
            attr = new AllType();
        }

        // pull value from DAT file.
        int column = m_columnMapping[iColumn];
        // The high bit marks a column mapped from dat2; masking with 0x7fffffff recovers its
        // index.
        if ((column & 0x80000000) == 0x80000000)
        {
            // pull the attribute from table2.
            m_dat2.getValue(record, column & 0x7fffffff, attr);
        }
        else
        {
            // ok, attribute is from table1.
            // consecutive reads often share the same join value, so cache the last lookup.

            // first figure out what the join table attr is.
            m_dat2.getValue(record, m_columnJoin2, attr);
            // On a cache hit the index query is skipped and the previously found dat1 record is
            // reused.
            if (attr.equals(m_prevJoinAttr))
            {
                // Use the cache.
                record = m_prevRecord;
            }
            else
            {
                // lookup based on the join attribute.
                long[] found = m_ind1.queryByAttribute(attr, m_dat1.getTableInfo().getColumnInfo(m_columnJoin1));
                // With no match, the caller gets a null value.
                if (found.length <= 0)
                {
                    // didn't find anything, so the join table column has no value for this row.
                    m_prevJoinAttr.setNull();
                    attr.setNull();
                    return attr;
                }
                // Only the first match is used when several dat1 records share the join value.
                record = found[0];
                m_prevRecord = record;
                // The join value is copied before attr is overwritten by the dat1 read below.
                m_prevJoinAttr.setValue(attr, false);
            }

            // now pull the attribute.
            m_dat1.getValue(record, column, attr);
        }

        return attr;
    }

    public boolean isInJoinTable(int iColumn)
    {
        int column = m_columnMapping[iColumn];
        // True for dat1 columns, i.e. those whose mapping lacks the high bit.
        return (column & 0x80000000) != 0x80000000;
    }
}
