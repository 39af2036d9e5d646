package com.zalberio.midev.style;

public class TextStyle implements IStyle {
    public TextStyle() {  }
    public void setFont(IFont a0) { throw new UnsupportedOperationException(); }
}
