package com.zalberio.midev.dp.tab;

import java.text.MessageFormat;

/**
 * Exception used when a metadata property has an invalid value.
 */
public final class InvalidMetadataPropertyException extends RuntimeException {

    private final String m_property;

    /**
     * Construct InvalidMetadataPropertyException.
     *
     * @param property the name of the property
     */
    public InvalidMetadataPropertyException(String property) {
        // The property name is placed into the message with MessageFormat, and the raw name is
        // also kept for callers that need it.
        super(MessageFormat.format("Invalid value for Metadata property {0} in TAB file", property));
        m_property = property;
    }

    /**
     * Get the name of the invalid property.
     *
     * @return the property name
     */
    public String getProperty() {
        return m_property;
    }
}
