/*
 * Opens a TAB table's data once to learn its column layout and record count, then builds new
 * DATReader instances on request. SIMPLE and SEAMED tables read a single .dat or .dbf file. VIEW
 * tables combine two member tables through a JoinDATReader, which also reads the first table's
 * .ind index. The constructor resolves the files and keeps them in fields. createDATReader then
 * only gets channels from the pool and builds readers from that stored state.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.dp.tab.dat.ChannelDATReader;
import com.zalberio.midev.dp.tab.dat.DATReader;
import com.zalberio.midev.dp.tab.dat.DATTableInfo;
import com.zalberio.midev.dp.tab.dat.JoinDATReader;
import com.zalberio.midev.dp.tab.ind.INDReader;
import com.zalberio.midev.dp.tab.ind.IndexInfo;
import com.zalberio.midev.dp.tab.io.NativeFileChannelPool;
import com.zalberio.midev.dp.tab.tab.DBType;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.dp.tab.tab.ViewInfo;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.io.channels.IFileChannelProvider;

import java.io.File;

/**
 * Creates DATReader instances.
 */
final class DATReaderFactory {

    /**
     * Column layout reported to callers; for a view it spans the columns of both joined tables.
     */
    private final DATTableInfo m_tableInfo;
    /**
     * For a view this is the second table's record count, not the first's.
     */
    private final long m_recordCount;
    private final TABFile m_fileTAB;
    /**
     * Set only for SIMPLE and SEAMED tables; it stays null for views and other types, so
     * getDatFile returns null there.
     */
    private File m_datFile = null;

    // join stuff
    private TABFile m_tabFile1 = null;
    /**
     * Join state is filled only in the VIEW branch and read only by the VIEW case of
     * createDATReader; the first table needs its .ind file, the second only its data file.
     */
    private File m_datFile1 = null;
    private File m_indFile1 = null;
    private IndexInfo m_indexInfo1 = null;
    private TABFile m_tabFile2 = null;
    private File m_datFile2 = null;
    private String m_joinColumnName = null;
    /**
     * Columns of the first table followed by those of the second, in that order, as passed to
     * JoinDATReader.
     */
    private IAttributeDefinition[] m_columnInfos = null;

    /**
     * def's volatility picks the pool only for the probe reader opened here; createDATReader takes
     * its own flag.
     */
    public DATReaderFactory(NativeTableDefinition def, TABFile fileTAB) {
        m_fileTAB = fileTAB;
        final IFileChannelProvider fileChannelProvider = NativeFileChannelPool.getProvider(def.isVolatile());

        switch (m_fileTAB.getTabType()) {
            case SIMPLE:
            case SEAMED:
                this.m_datFile = getDATFile(this.m_fileTAB.getDbType(), def.getDirectory(), def.getTableName());
                final ChannelDATReader reader = new ChannelDATReader(this.m_fileTAB.getDbType(), fileChannelProvider.get(this.m_datFile), this.m_fileTAB.getColumnInfo(), this.m_fileTAB.getDataCharSet());
                // The probe reader is closed in finally, so its channel is released even if
                // reading the header or count throws.
                try {
                    this.m_tableInfo = reader.getTableInfo();
                    this.m_recordCount = reader.getRecordCount();
                }
                finally {
                    reader.close();
                }
                break;
            case VIEW:
                // join
                ViewInfo viewInfo = this.m_fileTAB.getViewInfo();
                String name1 = viewInfo.getName1();
                String name2 = viewInfo.getName2();
                // Both member tables are looked up in the view's directory under the names the
                // view declares, using the view's read-only flag.
                this.m_tabFile1 = NativeFileReaderFactory.getTABFile(new File(def.getDirectory(), name1 + ".tab"), fileTAB.isReadOnly());
                this.m_tabFile2 = NativeFileReaderFactory.getTABFile(new File(def.getDirectory(), name2 + ".tab"), fileTAB.isReadOnly());
                this.m_indexInfo1 = m_tabFile1.getIndexInfo();
                this.m_indFile1 = FileUtilities.getRequiredActualFile(new File(def.getDirectory(), name1 + ".ind"));

                IAttributeDefinition[] columnInfos1 = this.m_tabFile1.getColumnInfo();
                IAttributeDefinition[] columnInfos2 = this.m_tabFile2.getColumnInfo();
                // Example: 3 columns in the first table and 2 in the second give a 5-slot array,
                // with the second table's columns at indexes 3 and 4.
                this.m_columnInfos = new IAttributeDefinition[columnInfos1.length + columnInfos2.length];
                System.arraycopy(columnInfos1, 0, this.m_columnInfos, 0, columnInfos1.length);
                System.arraycopy(columnInfos2, 0, this.m_columnInfos, columnInfos1.length, columnInfos2.length);

                this.m_joinColumnName = viewInfo.getJoinColumnName();

                // DATTableInfo gets a separate array holding the same definitions, not
                // m_columnInfos itself.
                IAttributeDefinition[] columnInfoList = new IAttributeDefinition[this.m_columnInfos.length];
                int j = 0;
                for (IAttributeDefinition aColumnInfoView : this.m_columnInfos) {
                    columnInfoList[j++] = aColumnInfoView;
                }
                this.m_tableInfo = new DATTableInfo(columnInfoList);
                this.m_datFile1 = getDATFile(m_tabFile1.getDbType(), def.getDirectory(), this.m_fileTAB.getViewInfo().getName1());
                this.m_datFile2 = getDATFile(m_tabFile2.getDbType(), def.getDirectory(), this.m_fileTAB.getViewInfo().getName2());
                // Only the second table is opened here, and only for its record count.
                final ChannelDATReader dat2 = new ChannelDATReader(m_tabFile2.getDbType(), fileChannelProvider.get(this.m_datFile2), this.m_tabFile2.getColumnInfo(), this.m_tabFile2.getDataCharSet());
                try {
                    this.m_recordCount = dat2.getRecordCount();
                }
                finally {
                    dat2.close();
                }
                break;
            // Other TAB types, such as RASTER, have no data file here; both final fields still
            // need a value.
            default:
                this.m_tableInfo = null;
                this.m_recordCount = 0;
                break;
        }
    }
    
    public DATTableInfo getTableInfo() {
        return this.m_tableInfo;
    }

    public long getRecordCount() {
        return this.m_recordCount;
    }

    public File getDatFile() {
        return m_datFile;
    }

    /**
     * Each call builds new readers over channels from the pool chosen by isVolatile; nothing here
     * closes them. The result is null for types other than SIMPLE, SEAMED and VIEW.
     */
    public DATReader createDATReader(boolean isVolatile) {
        final DATReader result;
        final IFileChannelProvider fileChannelProvider = NativeFileChannelPool.getProvider(isVolatile);
        switch (this.m_fileTAB.getTabType()) {
            case SIMPLE:
            case SEAMED:
                result = new ChannelDATReader(this.m_fileTAB.getDbType(), fileChannelProvider.get(this.m_datFile), this.m_fileTAB.getColumnInfo(), this.m_fileTAB.getDataCharSet());
                break;
            case VIEW:
                final ChannelDATReader dat1 = new ChannelDATReader(this.m_tabFile1.getDbType(), fileChannelProvider.get(this.m_datFile1), this.m_tabFile1.getColumnInfo(), this.m_tabFile1.getDataCharSet());
                final ChannelDATReader dat2 = new ChannelDATReader(this.m_tabFile2.getDbType(), fileChannelProvider.get(this.m_datFile2), this.m_tabFile2.getColumnInfo(), this.m_tabFile2.getDataCharSet());
                final INDReader indReader1 = new INDReader(fileChannelProvider.get(m_indFile1), this.m_indexInfo1);
                result = new JoinDATReader(dat1, indReader1, dat2, this.m_joinColumnName, this.m_columnInfos);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Picks the extension from the data format: a NATIVE or NATIVEX table named roads gives
     * roads.dat in the directory, and a DBF table gives roads.dbf.
     */
    private static File getDATFile(DBType dbType, File directory, String tableName) {
        final String extension;
        switch (dbType) {
            case NATIVE:
            case NATIVEX:
                extension = ".dat";
                break;
            case DBF:
                extension = ".dbf";
                break;
            // Any other DBType makes the factory's constructor fail with IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Unknown datafile type");
        }
        return FileUtilities.getRequiredActualFile(new File(directory, tableName + extension));
    }
}
