// Stand-in for the absent framework: says that a table supports nearest (NearestFilter) searches.
package com.zalberio.midev.language.filter;

/**
 * Present in {@link FilterCapabilities} when the table runs nearest (NearestFilter) searches.
 */
public class NearestFilterCapability {
    public NearestFilterCapability() {
    }
}
