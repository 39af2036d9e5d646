/*
 * Unchecked exception for failures while reading a MAP file; each message is a fixed prefix, then
 * the file (as a File or a path string), then a caller's detail text in all constructors but the
 * first, and three constructors also keep the cause.
 */
package com.zalberio.midev.dp.tab.map;

import java.io.File;
import java.text.MessageFormat;

/**
 * Wraps I/O exceptions encountered while reading a MAP file
 *
 */

public final class MAPFileReaderException extends RuntimeException {
    private final static String BASE_MSG = "Error in reading file: ";

    public MAPFileReaderException(File f, Throwable e) {
        super(MessageFormat.format("{0}{1}.", BASE_MSG, f), e);
    }

    public MAPFileReaderException(String msg, File f) {
        super(MessageFormat.format("{0}{1}. {2}", BASE_MSG, f, msg));
    }

    public MAPFileReaderException(String msg, File f, Throwable e) {
        super(MessageFormat.format("{0}{1}. {2}", BASE_MSG, f, msg), e);
    }

    public MAPFileReaderException(String msg, String fName, Throwable e) {
        super(MessageFormat.format("{0}{1}. {2}", BASE_MSG, fName, msg), e);
    }
}
