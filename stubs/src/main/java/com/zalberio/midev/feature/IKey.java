// Stand-in for the absent framework: the key that identifies a feature in its table.
package com.zalberio.midev.feature;

/**
 * Identifies a feature. Implementations compare by value and print the key in toString.
 */
public interface IKey {

}
