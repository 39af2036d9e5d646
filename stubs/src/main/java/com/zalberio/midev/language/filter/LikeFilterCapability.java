// Stand-in for the absent framework: says that a table supports LIKE (LikeFilter) searches.
package com.zalberio.midev.language.filter;

/**
 * Present in {@link FilterCapabilities} when the table runs LIKE (LikeFilter) searches.
 */
public class LikeFilterCapability {
    public LikeFilterCapability() {
    }
}
