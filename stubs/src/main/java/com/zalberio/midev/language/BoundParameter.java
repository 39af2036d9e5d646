// Stand-in for the absent framework: a named value bound to a parameter of a search statement.
package com.zalberio.midev.language;

/**
 * A value bound to a named parameter of a search. The project only passes lists of these on, so
 * the stand-in has no members.
 */
public class BoundParameter {
}
