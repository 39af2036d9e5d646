// Stand-in for the absent framework: the common type of insert requests sent to a writable table.
package com.zalberio.midev.language;

/**
 * A request that says which features are added to a table.
 */
public interface IInsert {

}
