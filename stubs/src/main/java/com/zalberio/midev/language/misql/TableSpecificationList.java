package com.zalberio.midev.language.misql;

public class TableSpecificationList {
    public int size() { throw new UnsupportedOperationException(); }
}
