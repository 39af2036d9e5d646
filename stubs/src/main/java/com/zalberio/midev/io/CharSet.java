// Stand-in for the absent framework: the character sets of TAB tables, with their binary codes and Java encoding names.
package com.zalberio.midev.io;

/**
 * A character set a TAB table can be written in.
 * <p>
 * Each constant carries the integer code stored in binary headers (the {@code .ind} header's
 * original-charset field), its historical java.io encoding name and its java.nio canonical name.
 * The constant names follow the words of the {@code .tab} header ("WindowsLatin1" is
 * {@code WINDOWS_LATIN1}, "CodePage437" is {@code CODE_PAGE437}, "UTF-8" is {@code UTF_8}).
 * <p>
 * The codes: the only ones the readers name are 0x0A, the default when an index gives none
 * (taken as WindowsLatin1), and 0x13, the Japanese conversion table's (WindowsJapanese). The
 * Windows sets are numbered 10 to 23 in the order below, which fits both; 0 is Neutral; the
 * ISO 8859 sets are 30 to 38, the DOS code pages 40 to 50, UTF-8 60 and UTF-16 61. Codes other
 * than 0x0A and 0x13 are this stand-in's own numbering.
 * <p>
 * NEUTRAL passes bytes through unchanged (ISO-8859-1). UTF_16 is little-endian without a byte
 * order mark, as in the data files.
 */
public enum CharSet {
    NEUTRAL(0, "ISO8859_1", "ISO-8859-1"),
    WINDOWS_LATIN1(10, "Cp1252", "windows-1252"),
    WINDOWS_LATIN2(11, "Cp1250", "windows-1250"),
    WINDOWS_ARABIC(12, "Cp1256", "windows-1256"),
    WINDOWS_CYRILLIC(13, "Cp1251", "windows-1251"),
    WINDOWS_GREEK(14, "Cp1253", "windows-1253"),
    WINDOWS_HEBREW(15, "Cp1255", "windows-1255"),
    WINDOWS_TURKISH(16, "Cp1254", "windows-1254"),
    WINDOWS_TRAD_CHINESE(17, "MS950", "x-windows-950"),
    WINDOWS_SIMP_CHINESE(18, "MS936", "x-mswin-936"),
    WINDOWS_JAPANESE(19, "MS932", "windows-31j"),
    WINDOWS_KOREAN(20, "MS949", "x-windows-949"),
    WINDOWS_THAI(21, "MS874", "x-windows-874"),
    WINDOWS_BALTIC_RIM(22, "Cp1257", "windows-1257"),
    WINDOWS_VIETNAMESE(23, "Cp1258", "windows-1258"),
    ISO8859_1(30, "ISO8859_1", "ISO-8859-1"),
    ISO8859_2(31, "ISO8859_2", "ISO-8859-2"),
    ISO8859_3(32, "ISO8859_3", "ISO-8859-3"),
    ISO8859_4(33, "ISO8859_4", "ISO-8859-4"),
    ISO8859_5(34, "ISO8859_5", "ISO-8859-5"),
    ISO8859_6(35, "ISO8859_6", "ISO-8859-6"),
    ISO8859_7(36, "ISO8859_7", "ISO-8859-7"),
    ISO8859_8(37, "ISO8859_8", "ISO-8859-8"),
    ISO8859_9(38, "ISO8859_9", "ISO-8859-9"),
    CODE_PAGE437(40, "Cp437", "IBM437"),
    CODE_PAGE850(41, "Cp850", "IBM850"),
    CODE_PAGE852(42, "Cp852", "IBM852"),
    CODE_PAGE857(43, "Cp857", "IBM857"),
    CODE_PAGE860(44, "Cp860", "IBM860"),
    CODE_PAGE861(45, "Cp861", "IBM861"),
    CODE_PAGE863(46, "Cp863", "IBM863"),
    CODE_PAGE864(47, "Cp864", "IBM864"),
    CODE_PAGE865(48, "Cp865", "IBM865"),
    CODE_PAGE866(49, "Cp866", "IBM866"),
    CODE_PAGE869(50, "Cp869", "IBM869"),
    UTF_8(60, "UTF8", "UTF-8"),
    UTF_16(61, "UTF-16LE", "UTF-16LE");

    private final int m_code;
    private final String m_javaIOEncoding;
    private final String m_javaNIOEncoding;

    CharSet(int code, String javaIOEncoding, String javaNIOEncoding) {
        m_code = code;
        m_javaIOEncoding = javaIOEncoding;
        m_javaNIOEncoding = javaNIOEncoding;
    }

    /**
     * Returns the character set stored under the given header code.
     *
     * @throws IllegalArgumentException when no character set has that code
     */
    public static CharSet getCharSet(int code) {
        for (CharSet charSet : values()) {
            if (charSet.m_code == code) {
                return charSet;
            }
        }
        throw new IllegalArgumentException("Unknown character set code: " + code);
    }

    /** The encoding name for java.io ({@code new String(bytes, name)}, {@code getBytes(name)}). */
    public String getJavaIOEncoding() {
        return m_javaIOEncoding;
    }

    /** The canonical encoding name for {@code java.nio.charset.Charset.forName}. */
    public String getJavaNIOEncoding() {
        return m_javaNIOEncoding;
    }

    /** Whether this is a Unicode encoding (UTF-8 or UTF-16). */
    public boolean isUTF() {
        return this == UTF_8 || this == UTF_16;
    }
}
