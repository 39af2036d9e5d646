// Stand-in for the absent framework: says that a table supports rectangle (EnvelopeFilter) searches.
package com.zalberio.midev.language.filter;

/**
 * Present in {@link FilterCapabilities} when the table runs rectangle (EnvelopeFilter) searches.
 */
public class EnvelopeFilterCapability {
    public EnvelopeFilterCapability() {
    }
}
