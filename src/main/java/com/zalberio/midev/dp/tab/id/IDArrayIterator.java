package com.zalberio.midev.dp.tab.id;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.NoSuchElementException;

/**
 * <p>This class is an {@link IDIterator} implementation that wraps an array
 * of ids.</p>
 */
public final class IDArrayIterator implements IDIterator
{

    //------------------------------------------------------
    // Class members
    //------------------------------------------------------

    private final long[] m_ids;

    private int m_index;

    //------------------------------------------------------
    // Constructor
    //------------------------------------------------------

    /**
     * Construct the iterator to iterate the given array of identifiers.
     */
    public IDArrayIterator(long[] ids)
    {
        // The array is used directly, not copied, so later changes to it show through the
        // iterator.
        ArgumentValidator.assertNotNullReference("ids", ids);
        m_ids = ids;
        m_index = 0;
    }

    //------------------------------------------------------
    // Interface IDIterator
    //------------------------------------------------------

    /**
     * @see IDIterator#hasNext()
     */
    public boolean hasNext()
    {
        // An empty array gives no ids; next then throws at once.
        return m_index < m_ids.length;
    }

    /**
     * @see IDIterator#next()
     */
    public long next()
    {
        if (hasNext())
        {
            return m_ids[m_index++];
        }
        else
        {
            throw new NoSuchElementException("No more IDs available.");
        }
    }

}
