// Stand-in for the absent framework: table metadata that says whether rows can be updated.
package com.zalberio.midev.data;

/**
 * Metadata that tells whether the table accepts updates.
 */
public interface IUpdateableTableMetadata {
    boolean supportsUpdate();
}
