package com.zalberio.midev.dp.tab.tab;

/**
 * UnsupportedFormatException is thrown when a TAB format is not supported.
 * 
 */
public final class UnsupportedFormatException extends RuntimeException
{
    /**
     * Holds the format text exactly as passed in. It may be null.
     */
    private final String m_tabFormat;
    
    /**
     * Construct an UnsupportedFormatException with the specified TAB format
     * 
     * @param tabFormat the unsupported TAB format
     */
    public UnsupportedFormatException(String tabFormat)
    {
        super("Unsupported TAB format: " + tabFormat);
        
        m_tabFormat = tabFormat;
    }
    
    /** @return the unsupported TAB format */
    public String getTabFormat()
    {
        return m_tabFormat;
    }
}
