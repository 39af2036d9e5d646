// Stand-in for the absent framework: a kind of warning; subclasses name the kind and carry its details.
package com.zalberio.midev.messages;

/**
 * A warning. Its kind is its class; subclasses add the details of the case.
 */
public class Warning {
    public Warning() {
    }

    /**
     * @return the text of the warning: the simple name of its class
     */
    public String getText() {
        return getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return getText();
    }
}
