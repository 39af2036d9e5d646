// Stand-in for the absent framework: settings of a FileChannelPool (how many channels it keeps open).
package com.zalberio.midev.io.channels;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Settings of a {@link FileChannelPool}: the most channels it keeps open when they are not in
 * use. Read from a properties file with the key {@value #MAX_OPEN_CHANNELS_KEY}.
 */
public class FileChannelPoolConfig {

    /** Properties key of the most idle channels kept open. */
    static final String MAX_OPEN_CHANNELS_KEY = "maxOpenChannels";

    private static final int DEFAULT_MAX_OPEN_CHANNELS = 64;

    private static final FileChannelPoolConfig DEFAULT = new FileChannelPoolConfig(DEFAULT_MAX_OPEN_CHANNELS);

    private final int m_maxOpenChannels;

    FileChannelPoolConfig(int maxOpenChannels) {
        if (maxOpenChannels < 0) {
            throw new IllegalArgumentException("maxOpenChannels must not be negative: " + maxOpenChannels);
        }
        m_maxOpenChannels = maxOpenChannels;
    }

    /** The default settings: up to 64 channels kept open. */
    public static FileChannelPoolConfig getDefaultInstance() {
        return DEFAULT;
    }

    /**
     * Reads settings from a properties file; a missing key keeps the default.
     *
     * @throws UncheckedIOException when the file cannot be read
     * @throws IllegalArgumentException when a value is not a valid number
     */
    static FileChannelPoolConfig read(File file) {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read file channel pool configuration: " + file.getPath(), e);
        }
        String value = properties.getProperty(MAX_OPEN_CHANNELS_KEY);
        int maxOpenChannels = value == null ? DEFAULT_MAX_OPEN_CHANNELS : Integer.parseInt(value.trim());
        return new FileChannelPoolConfig(maxOpenChannels);
    }

    /** The most channels the pool keeps open. */
    int getMaxOpenChannels() {
        return m_maxOpenChannels;
    }

    @Override
    public String toString() {
        return "FileChannelPoolConfig[" + MAX_OPEN_CHANNELS_KEY + "=" + m_maxOpenChannels + "]";
    }
}
