// Stand-in for the absent framework: thrown when a data source cannot read or open what was asked.
package com.zalberio.midev.data;

/**
 * A failure to access data.
 */
public class DataAccessException extends RuntimeException {
    public DataAccessException(String message) {
        super(message);
    }
}
