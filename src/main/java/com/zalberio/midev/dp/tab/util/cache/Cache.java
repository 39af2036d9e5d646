package com.zalberio.midev.dp.tab.util.cache;

import java.util.Iterator;

/**
 * Interface for caching implementations.
 *
 * 
 */
public interface Cache<T>
{
    /**
     * Add an ICachedObject to the cache.  This will add an object regardless of
     * wheather the key exists or not.
     * 
     * @param key the cache key
     * @param obj the object to cache
     * @see ICachedObject
     */
    void addObject(Object key, ICachedObject<T> obj);

    /**
     * Remove an ICachedObject from the cache.  The cached object is also
     * destroyed.
     * 
     * @param key the cache key
     */
    void removeObject(Object key);

    /**
     * Retrieve an object associated with key.
     * 
     * @param key the cache key
     * @return the ICachedObject or null if no object is found for key
     * @see ICachedObject
     */
    ICachedObject getObject(Object key);

    /**
     * Retreive the current size of the cahce.
     * 
     * @return the cache size as an int
     */
    int getCacheSize();

    /**
     * Clear out the cache.  The implementer must call the destroy method of
     * each removed object.
     */
    void clearCache();

    /**
     * Get the Iterator for the keys in the cache.
     * @return the iterator
     */
    Iterator getKeys();
}
