package com.zalberio.midev.data;

public interface IConnectionBrowserFactory {
    default IConnectionBrowser create(IConnectionBrowser a0) { throw new UnsupportedOperationException(); }
}
