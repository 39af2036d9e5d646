// Stand-in for the absent framework: marks a table that a host may keep in its cache of open tables.
package com.zalberio.midev.cache;

/**
 * An object a host may cache and reuse until it reports that it is modified.
 */
public interface ICacheable {

    /**
     * @return true when what the object was read from has changed since, so that a cached copy is stale.
     */
    boolean isModified();
}
