package com.zalberio.midev.style;

public interface ICompositeStyle extends IStyle {
    default void setLineStyle(ILineStyle a0) { throw new UnsupportedOperationException(); }
    default void setTextStyle(TextStyle a0) { throw new UnsupportedOperationException(); }
}
