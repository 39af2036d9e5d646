// Stand-in for the absent framework: the disposed state and state checks shared by cursor implementations.
package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;

import java.util.NoSuchElementException;

/**
 * Keeps a cursor's disposed flag and checks the cursor's state before an operation.
 */
public class CursorSupport {
    private final ICursor m_cursor;
    private volatile boolean m_disposed;

    public CursorSupport(ICursor cursor) {
        m_cursor = cursor;
    }

    /**
     * @throws IllegalStateException when the cursor is disposed
     */
    public void assertNotDisposed() {
        if (m_disposed) {
            throw new IllegalStateException("The cursor is disposed");
        }
    }

    /**
     * @throws IllegalStateException  when the cursor is disposed
     * @throws NoSuchElementException when the cursor has no next feature
     */
    public void assertHasNext() {
        assertNotDisposed();
        if (!m_cursor.hasNext()) {
            throw new NoSuchElementException();
        }
    }

    public boolean isDisposed() {
        return m_disposed;
    }

    public void setDisposed(boolean disposed) {
        m_disposed = disposed;
    }
}
