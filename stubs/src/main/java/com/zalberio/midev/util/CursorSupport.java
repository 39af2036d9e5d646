package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;

public class CursorSupport {
    public CursorSupport(ICursor a0) {  }
    public void assertNotDisposed() { throw new UnsupportedOperationException(); }
    public void assertHasNext() { throw new UnsupportedOperationException(); }
    public boolean isDisposed() { throw new UnsupportedOperationException(); }
    public void setDisposed(boolean a0) { throw new UnsupportedOperationException(); }
}
