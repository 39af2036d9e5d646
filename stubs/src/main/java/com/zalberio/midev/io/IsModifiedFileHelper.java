package com.zalberio.midev.io;

import java.io.File;

public class IsModifiedFileHelper {
    public IsModifiedFileHelper() {  }
    public void register(File a0) { throw new UnsupportedOperationException(); }
    public boolean isModified() { throw new UnsupportedOperationException(); }
}
