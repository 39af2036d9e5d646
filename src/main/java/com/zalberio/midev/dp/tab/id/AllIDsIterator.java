package com.zalberio.midev.dp.tab.id;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.NoSuchElementException;

/**
 * <p>This class is an {@link IDIterator} implementation that iterates all ids
 * from 1 to <code>count</code>.</p>
 */
public final class AllIDsIterator implements IDIterator
{

    //------------------------------------------------------
    // Class members
    //------------------------------------------------------

    private final long m_count;

    private long m_currentId;

    //------------------------------------------------------
    // Constructor
    //------------------------------------------------------

    /**
     * Construct an {@link IDIterator} that will pump through all identifiers
     * from 1 to <code>count</code>.
     */
    public AllIDsIterator(long count)
    {
        // Count must be at least 1, so this iterator always yields at least one id.
        ArgumentValidator.assertNotOutOfRangeMinimum("count", count, 1);
        m_count = count;
        m_currentId = 1;
    }

    //------------------------------------------------------
    // Interface IDIterator
    //------------------------------------------------------

    /**
     * @see IDIterator#hasNext()
     */
    public boolean hasNext()
    {
        // Ids run 1 to count inclusive; for a count of 3 this yields 1, 2, 3.
        return m_currentId <= m_count;
    }

    /**
     * @see IDIterator#next()
     */
    public long next()
    {
        if (hasNext())
        {
            // Post-increment returns the current id and then moves on.
            return m_currentId++;
        }
        else
        {
            throw new NoSuchElementException("No more IDs available.");
        }
    }

}
