package com.zalberio.midev.dp.tab.util.cache;

/**
 * AbstractCachedObject
 * 
 */
public abstract class AbstractCachedObject<T> implements ICachedObject<T> 
{
    // Object
    private final T m_obj;
    // Creation date stamp
    private final long m_created;
    // Last time used
    private long m_lastTouch = 0;
    // Implemented method for destroying the cached object
    private ObjectDestroyer m_callBack = null;

    /**
     * Create a caches object.
     *
     * @param obj object that is cached
     */
    public AbstractCachedObject(T obj)
    {
        this(obj, null);
    }

    /**
     * Create a caches object.
     *
     * @param obj object that is cached
     * @param callBack the object's destroy method
     */
    public AbstractCachedObject(T obj, ObjectDestroyer callBack)
    {
        m_created = System.currentTimeMillis();
        m_obj = obj;
        m_callBack = callBack;
    }

    /** @see ICachedObject#getObject() */
    @Override
    public T getObject()
    {
        return m_obj;
    }

    /** @see ICachedObject#getCreated() */
    @Override
    public long getCreated()
    {
        return m_created;
    }

    /** @see ICachedObject#touch() */
    @Override
    public void touch()
    {
        m_lastTouch = System.currentTimeMillis();
    }

    /** @see ICachedObject#lastTouch() */
    @Override
    public long lastTouch()
    {
        return m_lastTouch;
    }

    /** @see ICachedObject#setObjectDestroyer(ObjectDestroyer) */
    @Override
    public void setObjectDestroyer(ObjectDestroyer objDestroy)
    {
        m_callBack = objDestroy;
    }

    /** @see ICachedObject#destroy() */
    // might need to override.
    @Override
    public void destroy()
    {
        // With no destroyer set, destroy() does nothing to the cached object.
        if (m_callBack != null)
        {
            m_callBack.destroy(m_obj);
        }   
    }
}
