package com.zalberio.midev.dp.tab.map;

import com.zalberio.midev.util.DoubleRect;

public class IntRect {
    public IntRect(int a0, int a1, int a2, int a3) {  }
    public IntRect(DoubleRect a0) {  }
    public IntRect(double a0, double a1, double a2, double a3) {  }
    public static final IntRect NON_INTERSECTING_RECT = null;
    public int xmin;
    public int ymin;
    public int xmax;
    public int ymax;
    public boolean intersects(IntRect a0) { throw new UnsupportedOperationException(); }
}
