package com.zalberio.midev.dp.tab;

/**
 * An exception class thrown when attempting to read a table with an
 * unrecognised version.
 */
public final class UnknownTABVersionException extends RuntimeException
{
  /**
   * The raw version number is kept so callers can inspect it after catching the exception, without
   * parsing the message.
   */
  private final int m_version;

  /**
   * Creates a new UnknownTABVersionException with the given version.
   * @param version the version
   */
  public UnknownTABVersionException (final int version)
  {
    super("Unable to read version of TAB: " + version);
    m_version = version;
  }

  /**
   * Gets the version.
   * @return the version
   */
  public int getVersion ()
  {
    return m_version;
  }
}
