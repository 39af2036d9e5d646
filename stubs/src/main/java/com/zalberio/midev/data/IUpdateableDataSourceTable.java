package com.zalberio.midev.data;

public interface IUpdateableDataSourceTable {

}
