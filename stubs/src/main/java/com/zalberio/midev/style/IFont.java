package com.zalberio.midev.style;

public interface IFont {
    default void setFamily(String a0) { throw new UnsupportedOperationException(); }
    default void setPaint(java.awt.Color a0) { throw new UnsupportedOperationException(); }
    default void setEffectPaint(java.awt.Color a0) { throw new UnsupportedOperationException(); }
    default void setShadow(boolean a0) { throw new UnsupportedOperationException(); }
    default void setExpanded(boolean a0) { throw new UnsupportedOperationException(); }
    default void setFontWeight(IFont.FontWeight a0) { throw new UnsupportedOperationException(); }
    default void setFontFaceStyle(IFont.FontFaceStyle a0) { throw new UnsupportedOperationException(); }
    default void setTextDecoration(IFont.TextDecoration a0) { throw new UnsupportedOperationException(); }
    default void setTextEffect(IFont.TextEffect a0) { throw new UnsupportedOperationException(); }
    default void setTextCase(IFont.TextCase a0) { throw new UnsupportedOperationException(); }
    public enum FontWeight { NORMAL, BOLD }
    public enum FontFaceStyle { ITALIC }
    public enum TextDecoration { UNDERLINE, STRIKEOUT }
    public enum TextEffect { HALO, BOX }
    public enum TextCase { UPPER }
}
