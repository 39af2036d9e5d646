package com.zalberio.midev.style.mapbasic;

import com.zalberio.midev.style.ColorAdjustmentSet;

public class MapBasicStyleConvertor {
    public static class BitmapSymbolStyleConverter {
        public static ColorAdjustmentSet getColorAdjustmentSet(int a0, java.awt.Color a1) { throw new UnsupportedOperationException(); }
        public static boolean useNativeSize(int a0) { throw new UnsupportedOperationException(); }
    }
}
