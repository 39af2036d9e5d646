/*
 * Unchecked exception raised when a named metadata property is absent from a TAB file. The message
 * embeds the name, and getProperty returns it.
 */
package com.zalberio.midev.dp.tab;

import java.text.MessageFormat;

public final class MetadataPropertyNotFoundException extends RuntimeException {
   private final String m_property;

   public MetadataPropertyNotFoundException(String property) {
      super(MessageFormat.format("Metadata property {0} missing in TAB file", new Object [] {property}));
      m_property = property;
   }

   public String getProperty() {
      return m_property;
   }
}
