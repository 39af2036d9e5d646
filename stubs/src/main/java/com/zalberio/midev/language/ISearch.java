// Stand-in for the absent framework: the common type of search requests run against a table.
package com.zalberio.midev.language;

/**
 * A search request; tables cast it to the concrete kind they understand.
 */
public interface ISearch {

}
