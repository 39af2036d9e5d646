package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IDataSourceDefinition;

public class FileDataSourceDefinition implements IDataSourceDefinition {
    public FileDataSourceDefinition() {  }
    public FileDataSourceDefinition(FileConnectionDefinition a0) {  }
    public FileConnectionDefinition getConnectionDefinition() { throw new UnsupportedOperationException(); }
    public IDataProvider getDataProvider() { throw new UnsupportedOperationException(); }
}
