// Stand-in for the absent framework: hands out read channels on files.
package com.zalberio.midev.io.channels;

import java.io.File;

/**
 * Source of {@link IFileChannel}s.
 */
public interface IFileChannelProvider {

    /**
     * Returns an open channel on the file; the caller closes it when done.
     *
     * @throws java.io.UncheckedIOException when the file cannot be opened
     */
    IFileChannel get(File file);
}
