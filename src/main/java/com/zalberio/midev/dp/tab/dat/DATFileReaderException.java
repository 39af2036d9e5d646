/*
 * Unchecked exception for DAT read failures; its message joins a fixed prefix, the file, and the
 * caller's text, such as "Error in reading file: a.dat. Deleted Record!".
 */
package com.zalberio.midev.dp.tab.dat;

import java.io.File;
import java.text.MessageFormat;

public final class DATFileReaderException extends RuntimeException {

    private static final String BASE_MSG = "Error in reading file: ";

    public DATFileReaderException(final String message, final File file) {
        super(MessageFormat.format("{0}{1}. {2}",
                BASE_MSG,
                file,
                message));
    }
}
