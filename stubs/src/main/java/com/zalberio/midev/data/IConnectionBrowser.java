// Stand-in for the absent framework: lists what lies at a path of a connection.
package com.zalberio.midev.data;

/**
 * Browses the paths of a connection. Browsers are chained: a browser may hand child paths to
 * the browser it was made with.
 */
public interface IConnectionBrowser {
    /**
     * @return true when this browser handles the path
     */
    boolean supports(IConnection connection, String path);

    /**
     * @param includeDetails whether to list children (or, for a table, open it for details)
     * @return the node of the path
     */
    IConnectionBrowserNode browse(IConnection connection, String path, boolean includeDetails);
}
