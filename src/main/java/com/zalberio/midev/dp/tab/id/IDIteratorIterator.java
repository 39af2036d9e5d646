package com.zalberio.midev.dp.tab.id;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * <p>This class provides iteration across a List of {@link IDIterator}
 * instances.</p>
 */
public final class IDIteratorIterator implements IDIterator
{

    //------------------------------------------------------
    // Class members
    //------------------------------------------------------

    private Iterator<IDIterator> m_iterator;

    private IDIterator m_currentIterator;

    //------------------------------------------------------
    // Constructor
    //------------------------------------------------------

    /**
     * @param idIterators The list of {@link IDIterator} instances managed by
     * this iterator. Must not be null or empty.
     */
    public IDIteratorIterator(List<IDIterator> idIterators)
    {
        ArgumentValidator.assertNotEmpty("idIterators", idIterators);
        m_iterator = idIterators.iterator();
        // Safe to call next at once because the list was checked to be non-empty.
        m_currentIterator = m_iterator.next();
    }

    //------------------------------------------------------
    // Interface IDIterator
    //------------------------------------------------------

    /**
     * @see IDIterator#hasNext()
     */
    public boolean hasNext()
    {
        // Recurses past any number of empty iterators until one has ids or the list runs out.
        boolean bHasNext = m_currentIterator.hasNext();
        if (!bHasNext && m_iterator.hasNext())
        {
            m_currentIterator = m_iterator.next();
            bHasNext = hasNext();
        }
        return bHasNext;
    }

    /**
     * @see IDIterator#next()
     */
    public long next()
    {
        // hasNext must run first, since it is what moves to the next non-empty iterator.
        if (hasNext())
        {
            return m_currentIterator.next();
        }
        else
        {
            throw new NoSuchElementException("No more IDs available.");
        }
    }

}
