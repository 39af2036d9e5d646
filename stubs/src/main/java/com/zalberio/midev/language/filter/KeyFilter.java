package com.zalberio.midev.language.filter;

import java.util.Set;

public class KeyFilter implements IFilter {
    public KeyFilter(Set<String> a0) {  }
    public Set<String> getKeyList() { throw new UnsupportedOperationException(); }
}
