package com.zalberio.midev.style;

public class CompositeStyle implements ICompositeStyle {
    public CompositeStyle() {  }
    public void setPointStyle(IPointStyle a0) { throw new UnsupportedOperationException(); }
    public void setAreaStyle(IAreaStyle a0) { throw new UnsupportedOperationException(); }
}
