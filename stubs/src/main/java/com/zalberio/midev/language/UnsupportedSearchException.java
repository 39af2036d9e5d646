// Stand-in for the absent framework: thrown when a table is given a kind of search it cannot run.
package com.zalberio.midev.language;

/**
 * Thrown when a table is given a search it does not understand.
 */
public class UnsupportedSearchException extends RuntimeException {
    public UnsupportedSearchException(String message) {
        super(message);
    }
}
