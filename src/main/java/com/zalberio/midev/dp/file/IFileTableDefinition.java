package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.util.PublicAPI;

import java.io.File;

/**
 * Table definition backed by a single file.
 */
@PublicAPI
public interface IFileTableDefinition extends ITableDefinition
{
    /**
     *
     * @return The file backing the table definition.
     */

    File getFile();
}
