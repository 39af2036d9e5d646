// Stand-in for the absent framework: unsigned reads from byte buffers and file-name helpers.
package com.zalberio.midev.io;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Buffer and file-name helpers. Multi-byte reads follow the buffer's own byte order, which the
 * readers set to little-endian.
 */
public class IOUtilities {

    /** Reads one byte as an unsigned value (0-255). */
    public static short readUnsignedByte(ByteBuffer buffer) {
        return (short) (buffer.get() & 0xFF);
    }

    /** Reads two bytes as an unsigned value (0-65535). */
    public static int readUnsignedShort(ByteBuffer buffer) {
        return buffer.getShort() & 0xFFFF;
    }

    /** Reads four bytes as an unsigned value. */
    public static long readUnsignedInt(ByteBuffer buffer) {
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    /**
     * Moves the buffer position forward by the given number of bytes.
     *
     * @throws IllegalArgumentException when that passes the buffer's limit
     */
    public static void skipBytes(ByteBuffer buffer, int count) {
        buffer.position(buffer.position() + count);
    }

    /**
     * Returns the file beside the given one with its extension replaced, e.g. "a/b.TAB" with
     * ".map" gives "a/b.map". A file without an extension gets the new one appended.
     *
     * @param extension the new extension, with or without the leading dot
     */
    public static File replaceExtension(File file, String extension) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String baseName = dot < 0 ? name : name.substring(0, dot);
        String suffix = extension.isEmpty() || extension.startsWith(".") ? extension : "." + extension;
        return new File(file.getParentFile(), baseName + suffix);
    }
}
