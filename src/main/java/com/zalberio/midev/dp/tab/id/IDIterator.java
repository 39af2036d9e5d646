package com.zalberio.midev.dp.tab.id;

/**
 * <p>This interface supports iterating {@link com.zalberio.midev.dp.tab.Feature}
 * identifiers.</p>
 */
public interface IDIterator
{

    // Assertion: The returned identifiers of this class map to the features of
    // table starting from the first feature using a 1-based index.

    //------------------------------------------------------
    // Methods
    //------------------------------------------------------

    /**
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext();

    /**
     * @see java.util.Iterator#next()
     */
    public long next();

}
