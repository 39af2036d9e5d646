package com.zalberio.midev.language.filter;

public class SelectList implements Iterable<QueryAttribute> {
    public int size() { throw new UnsupportedOperationException(); }
    public void add(String a0) { throw new UnsupportedOperationException(); }
    public boolean contains(String a0) { throw new UnsupportedOperationException(); }
    public boolean containsAlias() { throw new UnsupportedOperationException(); }
    public SelectList getCopy() { throw new UnsupportedOperationException(); }
    public java.util.Iterator<QueryAttribute> iterator() { throw new UnsupportedOperationException(); }
}
