package com.zalberio.midev.dp.tab.util;

import com.zalberio.midev.io.CharSet;

/**
 * TAB file utility methods that are specific to Native TAB file format.
 * 
 */
public final class NativeTABUtils {

    private NativeTABUtils() {}
    
    private static final byte[] SINGLE_BYTE_TERMINATOR = new byte[] {0};
    private static final byte[] DOUBLE_BYTE_TERMINATOR = new byte[] {0, 0};
    
    /**
     * @param bytes the character byte array
     * @param encoding the encoding scheme
     * @return the entire length of the string in bytes
     */
    public static int getStringLength(byte[] bytes, String encoding)
    {
        int termIndex = 0;
        // UTF-16 text ends at a pair of zero bytes. Every other encoding ends at a single zero
        // byte.
        byte[] terminator = CharSet.UTF_16.getJavaIOEncoding().equalsIgnoreCase(encoding) ? DOUBLE_BYTE_TERMINATOR : SINGLE_BYTE_TERMINATOR;
        
        for (; termIndex < bytes.length; termIndex++)
        {
            if (isNullTerminator(bytes, termIndex, terminator)) break;
        }
        
        // Returns the length of the array when no terminator is found. For example, in UTF-16 the
        // bytes {65,0,0,0} give 2, because the pair at index 1 is odd and is skipped.
        return termIndex;
    }

    /**
     * Checks to see if the encoded character(s) at the specified index contains
     * the null terminator.
     * 
     * UTF-16 characters are double byte so the index is expected to exist on an
     * even boundary.  For ASCII/EXTENDED-ASCII UTF-8 characters are single byte
     * so this won't be checked.
     * 
     * @param bytes the character byte array
     * @param idx the index to check
     * @param terminator the null terminator
     * @return true if the character(s) is null
     */
    private static boolean isNullTerminator(byte[] bytes, int idx, byte[] terminator)
    {
        // UTF-16 is double byte so the index needs to exist on an even boundary
        if (terminator == DOUBLE_BYTE_TERMINATOR && idx % 2 > 0) return false;
        // check to see if the character(s) is null
        for (int i = 0; i < terminator.length; i++)
        {
            // For the double terminator, a final even index reads one byte past the array end when
            // the array has an odd length.
            if (bytes[idx+i] != terminator[i]) return false;
        }
        
        return true;
    }
}
