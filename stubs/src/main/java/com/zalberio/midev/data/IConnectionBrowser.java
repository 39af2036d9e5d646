package com.zalberio.midev.data;

public interface IConnectionBrowser {
    default boolean supports(IConnection a0, String a1) { throw new UnsupportedOperationException(); }
    default IConnectionBrowserNode browse(IConnection a0, String a1, boolean a2) { throw new UnsupportedOperationException(); }
}
