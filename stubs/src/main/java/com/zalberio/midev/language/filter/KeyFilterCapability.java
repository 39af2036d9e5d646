// Stand-in for the absent framework: says that a table supports key (KeyFilter) searches.
package com.zalberio.midev.language.filter;

/**
 * Present in {@link FilterCapabilities} when the table runs key (KeyFilter) searches.
 */
public class KeyFilterCapability {
    public KeyFilterCapability() {
    }
}
