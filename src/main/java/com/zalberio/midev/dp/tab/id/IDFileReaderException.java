package com.zalberio.midev.dp.tab.id;

import java.io.File;
import java.text.MessageFormat;

/**
 * <p>Thrown by an {@link IIDReader#getOffset(long)} implementation to
 * indicate that an error occurred.</p>
 */
public final class IDFileReaderException extends RuntimeException
{

    //------------------------------------------------------
    // Class members
    //------------------------------------------------------

    private static final String BASE_MSG = "Error in reading file: ";

    //------------------------------------------------------
    // Constructor
    //------------------------------------------------------

    /**
     * Construct using a detailed message.
     *
     * @param message  Detailed message.
     */
    public IDFileReaderException(String message, File file)
    {
        // Message reads as the base text, the file, then the detail; for example "Error in reading
        // file: a.id. bad seek".
        super(MessageFormat.format("{0}{1}. {2}", BASE_MSG, file, message));
    }

    /**
     * Construct using a detailed message and wrapping an exception instance.
     *
     * @param message  Detailed message.
     * @param e  Exception being wrapped.
     */
    public IDFileReaderException(
        String message,
        File file,
        Throwable e)
    {
        // Same message layout, keeping the cause for the stack trace.
        super(MessageFormat.format("{0}{1}. {2}", BASE_MSG, file, message), e);
    }

}
