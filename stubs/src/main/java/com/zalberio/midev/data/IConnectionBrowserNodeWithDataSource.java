package com.zalberio.midev.data;

import java.util.Map;

public interface IConnectionBrowserNodeWithDataSource extends IConnectionBrowserNode {
    default void collectDetails(Map<String,Object> a0) { throw new UnsupportedOperationException(); }
    default PotentialDataSourceTable getPotentialDataSourceTable() { throw new UnsupportedOperationException(); }
}
