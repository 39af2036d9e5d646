// Stand-in for the absent framework: says that a table supports IN list (InListFilter) searches.
package com.zalberio.midev.language.filter;

/**
 * Present in {@link FilterCapabilities} when the table runs IN list (InListFilter) searches.
 */
public class InListFilterCapability {
    public InListFilterCapability() {
    }
}
