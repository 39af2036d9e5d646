// Stand-in for the absent framework: a message reported to a user, here always holding a Warning.
package com.zalberio.midev.messages;

/**
 * A message that reports a {@link Warning}.
 */
public class Message {
    private final Warning m_warning;

    public Message(Warning warning) {
        m_warning = warning;
    }

    public Warning getWarning() {
        return m_warning;
    }

    public String getText() {
        return m_warning.getText();
    }

    @Override
    public String toString() {
        return getText();
    }
}
