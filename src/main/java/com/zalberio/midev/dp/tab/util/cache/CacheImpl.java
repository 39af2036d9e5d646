package com.zalberio.midev.dp.tab.util.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * CacheImpl
 * 
 */
public class CacheImpl<T> implements Cache<T> {
    // The current map with the cached objects
    private final Map<Object, ICachedObject<T>> m_cache =
        Collections.synchronizedMap(new HashMap<Object, ICachedObject<T>>(27));
    // Used to calculate the average life of a cached object
    private long m_totalTime = 0;
    // Used with m_totalTime to calculate the average life
    private int m_numExpired = 0;

    @Override
    public void addObject(Object key, ICachedObject<T> obj)
    {
        // if the object already exists then it will be replaced.
        m_cache.put(key, obj);
    }

    @Override
    public ICachedObject<T> getObject(Object key) {
        return m_cache.get(key);
    }

    /**
     * Remove a single cached object.
     * 
     * @param key the key
     */
    @Override
    public void removeObject(Object key)
    {
        // One remove call both finds and takes out the object, so only one thread destroys it.
        ICachedObject cobj = m_cache.remove(key);
        if (cobj != null)
        {
            cobj.destroy(); // destroy all objects below cache that the cached
            // object might hold.
        }
    }

    // Other methods peculiar to this simple cache.

    @Override
    public int getCacheSize() {
        return m_cache.size();
    }

    public synchronized long getAverageLife() {
        // Total life divided by the expired count, using 1 when the count is zero. With no
        // expiries the result is 0.
        return m_totalTime / (m_numExpired>0 ? m_numExpired : 1);
    }

    @Override
    public Iterator getKeys() {
        // Iterates a copy of the keys taken under the map's lock, so changes made during
        // iteration cannot throw ConcurrentModificationException.
        synchronized(m_cache) {
            return new ArrayList<Object>(m_cache.keySet()).iterator();
        }
    }

    /**
     * Removes and destroys the stale objects of the cache.
     */
    @Override
    public void clearCache() {

        List<ICachedObject> purgeList = new ArrayList<ICachedObject>(13);
        // Locks the synchronized map's own monitor, so single put, get or remove calls wait
        // until the walk is done.
        synchronized(m_cache) {

            // Traverse the keys with Iterator and pull out the stale
            // objects from the map into a separate list.
            Iterator iter = m_cache.keySet().iterator();
            while ( iter.hasNext() ) {
                Object key = iter.next();
                ICachedObject cobj = m_cache.get(key);
                if (cobj.isStale())
                {
                    iter.remove();
                    purgeList.add(cobj);
                }
            }
        }

        // The removed objects are destroyed outside of the sync block.
        for (ICachedObject cobj : purgeList) {
            // An object that was never touched is charged its age up to now. For example, created
            // at 1000, never touched, purged at 4000 adds 3000.
            long time = cobj.lastTouch() > cobj.getCreated() ? cobj.lastTouch() : System.currentTimeMillis();
            // The totals are updated under the cache object's lock, so concurrent purges lose none.
            synchronized(this) {
                m_totalTime += time - cobj.getCreated();
                m_numExpired++;
            }
            cobj.destroy();
        }
        purgeList = null; // let gc know list not needed.
    }
}
