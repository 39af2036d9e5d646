// Stand-in for the absent framework: makes a connection browser on top of a child browser.
package com.zalberio.midev.data;

/**
 * Makes an {@link IConnectionBrowser} that hands child paths to the given browser.
 */
public interface IConnectionBrowserFactory {
    IConnectionBrowser create(IConnectionBrowser childBrowser);
}
