package com.zalberio.midev.style;

public class PointStyle implements IPointStyle {
    public PointStyle(ISymbol[] a0) {  }
}
