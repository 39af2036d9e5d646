package com.zalberio.midev.style;

public class FontImpl implements IFont {
    public FontImpl() {  }
    public void setSize(int a0) { throw new UnsupportedOperationException(); }
    public void setOpacity(int a0) { throw new UnsupportedOperationException(); }
    public void setEffectOpacity(int a0) { throw new UnsupportedOperationException(); }
}
