package com.zalberio.midev.language;

public class PatternUtilities {
    public static String LikeToRegex(CharSequence a0) { throw new UnsupportedOperationException(); }
    public static String LikeToRegex(CharSequence a0, char a1) { throw new UnsupportedOperationException(); }
}
