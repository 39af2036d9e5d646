// Stand-in for the absent framework: finds table files on disk whatever the case of their names, and opens them.
package com.zalberio.midev.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * File helpers for tables whose sibling files may differ in case ("X.DAT" beside "x.tab").
 */
public class FileUtilities {

    /**
     * Returns the file on disk that the given path names, matching the file name without regard
     * to case when no file has exactly that name. The result is absolute and normalized, so two
     * paths to the same file give equal results.
     *
     * @return the file found, or null when there is none
     */
    public static File getActualFile(File file) {
        File absolute = file.toPath().toAbsolutePath().normalize().toFile();
        if (absolute.exists()) {
            return absolute;
        }
        File directory = absolute.getParentFile();
        String[] names = directory == null ? null : directory.list();
        if (names != null) {
            for (String name : names) {
                if (name.equalsIgnoreCase(absolute.getName())) {
                    return new File(directory, name);
                }
            }
        }
        return null;
    }

    /**
     * Like {@link #getActualFile(File)}, but a missing file is an error.
     *
     * @throws UncheckedIOException (with a FileNotFoundException) when the file does not exist
     */
    public static File getRequiredActualFile(File file) {
        File actual = getActualFile(file);
        if (actual == null) {
            String message = "File not found: " + file.getPath();
            throw new UncheckedIOException(message, new FileNotFoundException(message));
        }
        return actual;
    }

    /**
     * Returns the file {@code baseName.extension} in the directory, the extension (given without
     * the dot) matched in either case, or null when there is no such file.
     */
    public static File getFileWithExtension(File directory, String baseName, String extension) {
        return getActualFile(new File(directory, baseName + "." + extension));
    }

    /**
     * Opens the file for reading.
     *
     * @throws UncheckedIOException when the file cannot be opened
     */
    public static RandomAccessFile openRandomAccessFile(File file) {
        try {
            return new RandomAccessFile(file, "r");
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException("Cannot open file: " + file.getPath(), e);
        }
    }
}
