package com.zalberio.midev.dp.tab.util.cache;

/**
 * ICachedObject Interface for use with caching implementations.
 *
 * @see Cache
 * 
 */
public interface ICachedObject<T> {
    /**
     * @return the cached object
     */
    T getObject();

    /**
     * @return the creation date as a long
     */
    long getCreated();

    /**
     * Determines whether an object is idle based on timestamps.
     * This method should be overriden in a subclass if needed.
     * @return - is the object idle
     */
    boolean isStale();

    /** Set the current time as the time of last use. */
    void touch();

    /** @return the last time touched. */
    long lastTouch();

    /** Destroy the object and anything it holds links to. */
    void destroy();

    /** Set the object destroyer to be used to clean up when needed */
    void setObjectDestroyer(ObjectDestroyer objDestroy);
}
