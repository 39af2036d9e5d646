package com.zalberio.midev.dp.tab.id;

import java.io.Closeable;

/**
 * <p>This interface defines operations for reading table feature identifiers
 * (IDs) from identifier files.</p>
 */
public interface IIDReader extends Closeable
{

    //------------------------------------------------------
    // Methods
    //------------------------------------------------------

    /**
     * <p>Converts a feature identifier to the offset into <code>.MID/.DAT
     * </code> entry.</p>
     *
     * @param id  Feature identifier starting from 1, which is the index entry
     * in the identifier file.
     *
     * @return Value suitable for passing to <code>File.seek()</code> operations
     * to position on <code>.MID/.DAT</code> entries.
     *
     * @exception IDFileReaderException Thrown if the entry cannot be read.
     */
    public long getOffset(long id);

}
