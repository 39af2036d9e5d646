// Stand-in for the absent framework: a cursor with attributes but no features.
package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.NoSuchElementException;

/**
 * A cursor over no features, with the attributes a search would have returned.
 */
public class EmptyCursor implements ICursor {
    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final CursorSupport m_cursorSupport = new CursorSupport(this);

    public EmptyCursor(AttributeDefinitionCollection attributeDefinitions) {
        m_attributeDefinitions = attributeDefinitions;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        m_cursorSupport.assertNotDisposed();
        return m_attributeDefinitions;
    }

    @Override
    public boolean hasNext() {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public IFeature next() {
        m_cursorSupport.assertHasNext();
        throw new NoSuchElementException();
    }

    @Override
    public boolean isScrollable() {
        m_cursorSupport.assertNotDisposed();
        return true;
    }

    @Override
    public boolean hasPrevious() {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public IFeature previous() {
        m_cursorSupport.assertNotDisposed();
        throw new NoSuchElementException();
    }

    @Override
    public boolean isRewindable() {
        m_cursorSupport.assertNotDisposed();
        return true;
    }

    @Override
    public void rewind() {
        m_cursorSupport.assertNotDisposed();
    }

    @Override
    public boolean isTransient() {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public void dispose() {
        m_cursorSupport.setDisposed(true);
    }

    @Override
    public boolean isDisposed() {
        return m_cursorSupport.isDisposed();
    }
}
