// Stand-in for the absent framework: a table whose changes can be grouped between begin and end.
package com.zalberio.midev.data;

/**
 * A table on which a caller can hold exclusive access across several changes.
 */
public interface ITransactional {
    /**
     * Starts exclusive access; pair with {@link #end()} on the same thread.
     */
    void begin();

    void end();
}
