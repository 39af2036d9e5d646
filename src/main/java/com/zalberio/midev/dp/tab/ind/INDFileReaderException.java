package com.zalberio.midev.dp.tab.ind;

import java.io.File;
import java.text.MessageFormat;

/**
 * Exception used to provide more explanation as to why an index file could not be read.
 */
@SuppressWarnings("serial")
public final class INDFileReaderException extends RuntimeException
{
    /** Prefix text of every message.*/
    private static final String BASE_MSG = "Error in reading file: ";

    /**
     * Creates an exception with the specified message and file path.
     * @param message Message for the Exception
     * @param file File object for the file from which the exception describes a problem reading.
     */
    public INDFileReaderException(String message, File file)
    {
        // Message reads as prefix, file, a period, then the detail, e.g. "Error in reading file:
        // a.ind. bad header".
        super(MessageFormat.format("{0}{1}. {2}", BASE_MSG, file, message));
    }

    /**
     * Creates an exception with the specified message and file path.
     * @param message Message for the Exception
     * @param filePath File path for the file from which the exception describes a problem reading.
     * @param cause Root exception that caused the problem.
     */
    public INDFileReaderException(String message, String filePath, Throwable cause)
    {
        // Same message layout as the File form, but takes a path string and keeps the cause.
        super(MessageFormat.format("{0}{1}. {2}", BASE_MSG, filePath, message), cause);
    }
}
