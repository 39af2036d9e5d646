// Stand-in for the absent framework: the state handling shared by the cursors that only go forward.
package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;

import java.util.NoSuchElementException;

/**
 * A cursor that reads its features one at a time, forward only, through {@link #fetchNext()}.
 * It cannot scroll back or rewind, and its features live no longer than the cursors they are read
 * from.
 */
abstract class ForwardOnlyCursor implements ICursor {
    private final CursorSupport m_cursorSupport = new CursorSupport(this);
    private IFeature m_next;

    /**
     * @return the next feature, or null when there are no more
     */
    protected abstract IFeature fetchNext();

    /** Drops whatever is still waiting to be returned; called on dispose. */
    protected abstract void discardPending();

    /**
     * @throws IllegalStateException when the cursor is disposed
     */
    protected final void assertNotDisposed() {
        m_cursorSupport.assertNotDisposed();
    }

    @Override
    public boolean hasNext() {
        assertNotDisposed();
        if (m_next == null) {
            m_next = fetchNext();
        }
        return m_next != null;
    }

    @Override
    public IFeature next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        IFeature result = m_next;
        m_next = null;
        return result;
    }

    @Override
    public boolean isScrollable() {
        assertNotDisposed();
        return false;
    }

    @Override
    public boolean hasPrevious() {
        assertNotDisposed();
        return false;
    }

    @Override
    public IFeature previous() {
        assertNotDisposed();
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRewindable() {
        assertNotDisposed();
        return false;
    }

    @Override
    public void rewind() {
        assertNotDisposed();
        throw new UnsupportedOperationException();
    }

    /** The features load their attributes from the tables' cursors, so they live no longer than those. */
    @Override
    public boolean isTransient() {
        assertNotDisposed();
        return true;
    }

    @Override
    public void dispose() {
        discardPending();
        m_next = null;
        m_cursorSupport.setDisposed(true);
    }

    @Override
    public boolean isDisposed() {
        return m_cursorSupport.isDisposed();
    }
}
