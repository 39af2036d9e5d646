package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.ISearch;

public class FilterSearch implements ISearch {
    public FilterSearch() {  }
    public FilterSearch(String[] a0) {  }
    public FilterSearch(String[] a0, IFilter a1, Object a2) {  }
    public FilterSearch(SelectList a0, IFilter a1, Object a2) {  }
    public FilterSearch(SelectList a0, IFilter a1, Object a2, Object a3, Object a4, Object a5) {  }
    public static FilterSearch searchALL() { throw new UnsupportedOperationException(); }
    public SelectList getSelectList() { throw new UnsupportedOperationException(); }
    public IFilter getFilter() { throw new UnsupportedOperationException(); }
    public Object getOrderBy() { throw new UnsupportedOperationException(); }
    public Object getOrderByDirection() { throw new UnsupportedOperationException(); }
    public Object getLimit() { throw new UnsupportedOperationException(); }
    public Object getOffset() { throw new UnsupportedOperationException(); }
}
