// Stand-in for the absent framework: the common type of delete requests sent to a writable table.
package com.zalberio.midev.language;

/**
 * A request that says which rows of a table are deleted.
 */
public interface IDelete {

}
