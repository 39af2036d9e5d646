package com.zalberio.midev.dp;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.feature.IKey;
import java.util.Iterator;

public class DataSourceSupport {
    public DataSourceSupport(IDataSourceDefinition a0, org.slf4j.Logger a1) {  }
    public void add(DataSourceSupport.IKey a0, IDataSourceTable a1) { throw new UnsupportedOperationException(); }
    public void assertNotClosed() { throw new UnsupportedOperationException(); }
    public void close() { throw new UnsupportedOperationException(); }
    public IDataSourceTable getCachedTable(DataSourceSupport.IKey a0) { throw new UnsupportedOperationException(); }
    public IDataSourceDefinition getDataSourceDefinition() { throw new UnsupportedOperationException(); }
    public boolean isClosed() { throw new UnsupportedOperationException(); }
    public Iterator<IDataSourceTable> iterator() { throw new UnsupportedOperationException(); }
    public interface IKey { }
}
