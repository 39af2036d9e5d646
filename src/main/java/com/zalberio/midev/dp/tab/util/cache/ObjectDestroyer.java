package com.zalberio.midev.dp.tab.util.cache;

/**
 * ObjectDestroyer interface for cleaning up objects that aren't aware of is
 * being handled by a cache.
 * 
 */
public interface ObjectDestroyer
{
    /**
     * Encapsulates the logic required to destroy an object.
     *
     * @param obj the object to be destroyed
     */
    void destroy(Object obj);
}
