// Stand-in for the absent framework: turns SQL LIKE patterns into Java regular expressions.
package com.zalberio.midev.language;

import java.util.regex.Pattern;

/**
 * Pattern helpers for the LIKE filter.
 */
public class PatternUtilities {

    /**
     * Converts a LIKE pattern without an escape character into a regular expression.
     *
     * @param pattern the LIKE pattern ({@code %} any run of characters, {@code _} one character)
     * @return a regular expression that matches the same whole strings
     */
    public static String LikeToRegex(CharSequence pattern) {
        return toRegex(pattern, null);
    }

    /**
     * Converts a LIKE pattern into a regular expression. The escape character makes the
     * character after it literal (so it can stand for {@code %}, {@code _} or itself).
     *
     * @param pattern the LIKE pattern
     * @param escape  the escape character
     * @return a regular expression that matches the same whole strings
     */
    public static String LikeToRegex(CharSequence pattern, char escape) {
        return toRegex(pattern, escape);
    }

    private static String toRegex(CharSequence pattern, Character escape) {
        // (?s) lets '%' and '_' match line breaks too, as LIKE does.
        StringBuilder regex = new StringBuilder("(?s)");
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (escape != null && c == escape.charValue() && i + 1 < pattern.length()) {
                literal.append(pattern.charAt(++i));
            }
            else if (c == '%' || c == '_') {
                flushLiteral(regex, literal);
                regex.append(c == '%' ? ".*" : ".");
            }
            else {
                literal.append(c);
            }
        }
        flushLiteral(regex, literal);
        return regex.toString();
    }

    private static void flushLiteral(StringBuilder regex, StringBuilder literal) {
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
            literal.setLength(0);
        }
    }
}
