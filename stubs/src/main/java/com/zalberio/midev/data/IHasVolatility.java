// Stand-in for the absent framework: a definition that says whether its data may change while open.
package com.zalberio.midev.data;

/**
 * Something whose underlying data may change while it is open.
 */
public interface IHasVolatility {
    /**
     * @return true when the data may change outside this process and must be re-checked
     */
    boolean isVolatile();
}
