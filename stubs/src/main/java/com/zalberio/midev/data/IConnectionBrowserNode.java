// Stand-in for the absent framework: the common type of connection browse results.
package com.zalberio.midev.data;

/**
 * A node returned by {@link IConnectionBrowser#browse}.
 */
public interface IConnectionBrowserNode {

}
