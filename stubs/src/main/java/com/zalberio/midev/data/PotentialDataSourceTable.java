package com.zalberio.midev.data;

public class PotentialDataSourceTable {
    public PotentialDataSourceTable(IDataSourceTable a0) {  }
}
