package com.zalberio.midev.dp.tab.tab;

import java.io.FileInputStream;

public class TABReader {
    public static TABFile read(FileInputStream a0, boolean a1) { throw new UnsupportedOperationException(); }
}
