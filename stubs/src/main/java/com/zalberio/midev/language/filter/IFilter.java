// Stand-in for the absent framework: the common type of the row filters of a FilterSearch.
package com.zalberio.midev.language.filter;

/**
 * A condition that selects rows; tables check the concrete kind with instanceof.
 */
public interface IFilter {

}
