// Stand-in for the absent framework: helpers for cursors.
package com.zalberio.midev.data;

/**
 * Cursor helpers.
 */
public final class CursorUtilities {
    private CursorUtilities() {
    }

    /**
     * Disposes a cursor, ignoring a null cursor and any runtime exception from dispose.
     */
    public static void disposeQuietly(ICursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.dispose();
        }
        catch (RuntimeException e) {
            // quietly: the caller is already cleaning up
        }
    }
}
