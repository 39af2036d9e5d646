package com.zalberio.midev.dp.tab.ind;

public class NormalizationTableFactory {
    public static NormalizationTable getNormalizationTable(int a0) { throw new UnsupportedOperationException(); }
}
