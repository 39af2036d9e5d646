package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.data.LegendMetadata;
import java.util.Map;
import com.zalberio.midev.dp.tab.dat.DATTableInfo;
import com.zalberio.midev.dp.tab.tab.NativeType;

public class NativeTable implements IDataSourceTable {
    public NativeTable(NativeDataSource a0, NativeTableDefinition a1, NativeTableMetadata a2, NativeFileReaderFactory a3, DATTableInfo a4) {  }
    public NativeDataSource getDataSource() { throw new UnsupportedOperationException(); }
    public NativeTableDefinition getDefinition() { throw new UnsupportedOperationException(); }
    public NativeTableMetadata getMetadata() { throw new UnsupportedOperationException(); }
    public NativeFileReaderFactory getFileReaderFactory() { throw new UnsupportedOperationException(); }
    public DATTableInfo getTableInfo() { throw new UnsupportedOperationException(); }
    public NativeType getType() { throw new UnsupportedOperationException(); }
    public LegendMetadata getLegendMetadata(String a0, Envelope a1) { throw new UnsupportedOperationException(); }
    public ICursor search(ISearch a0) { throw new UnsupportedOperationException(); }
    public ICursor search(ISearch a0, Map<CursorProperties,Object> a1) { throw new UnsupportedOperationException(); }
    public boolean isModified() { throw new UnsupportedOperationException(); }
    public boolean isReadOnly() { throw new UnsupportedOperationException(); }
    public boolean isTransient() { throw new UnsupportedOperationException(); }
    public void clear() { throw new UnsupportedOperationException(); }
    public void close() { throw new UnsupportedOperationException(); }
}
