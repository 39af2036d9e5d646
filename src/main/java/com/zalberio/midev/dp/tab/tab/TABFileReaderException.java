package com.zalberio.midev.dp.tab.tab;

import java.io.File;
import java.text.MessageFormat;

/**
 * If there is an issue reading a .TAB file, this class is used to indicate what the
 * error was and where it occurred
 */
public final class TABFileReaderException extends RuntimeException
{
	private static final String BASE_MSG = "Error in reading file: ";

	public TABFileReaderException(final String message, final File file)
	{
		// The message reads as the base text, then the file, a period, and the detail. For
		// example: "Error in reading file: a.tab. bad header".
		super(MessageFormat.format("{0}{1}. {2}", BASE_MSG, file, message));
	}

	public TABFileReaderException(final String message, final File file, final Throwable e)
	{
		super(MessageFormat.format("{0}{1}. {2}", BASE_MSG, file, message), e);
	}

	/**
	 * @param message the details of the exception
	 * @param filePath the path of the file that you are reading
	 * @param e the cause
	 */
	public TABFileReaderException(final String message, final String filePath, final Throwable e)
	{
		super(MessageFormat.format("{0}{1}. {2}", BASE_MSG, filePath, message), e);
	}
}
