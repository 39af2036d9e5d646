/*
 * Maps a 1-based feature identifier to a 64-bit offset by reading that identifier's 8-byte
 * little-endian entry from a random-access file opened at construction. getOffset seeks to entry
 * (id - 1) * 8, so id 3 reads bytes 16 to 23, and returns 0 for ids below 1 or reads at end of
 * file; close releases the file and ignores any failure.
 */
package com.zalberio.midev.dp.tab.id;

import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.io.EndianUtils;

/**
 * <p>This class reads 8 byte identifier file entries into 64
 * bit <code>long</code> primitives.</p>
 */
public final class IDReaderNativeX implements IIDReader
{

    //------------------------------------------------------
    // Class members
    //------------------------------------------------------

    private final RandomAccessFile m_raf;

    /**
     * One scratch buffer holding a single entry, overwritten by every getOffset call.
     */
    private final byte[] m_buf = new byte[8];

    private final File m_file;

    //------------------------------------------------------
    // Constructor
    //------------------------------------------------------

    public IDReaderNativeX(File file)
    {
        ArgumentValidator.assertNotNullReference("file", file);
        m_raf = FileUtilities.openRandomAccessFile(file);
        m_file = file;
    }

    //------------------------------------------------------
    // Interface IIDReader
    //------------------------------------------------------

    /**
     * @see IIDReader#getOffset(long)
     */
    public long getOffset(long id)
    {
        if (id > 0)
        {
            try
            {
                m_raf.seek((id - 1) * 8);
                int bytesRead = m_raf.read(m_buf);

                // read returns -1 at end of file, so an id past the last entry yields 0 instead of
                // an exception.
                if (bytesRead <= 0)
                {
                    return 0;
                }
                else
                {
                    return EndianUtils.readSwappedLong(m_buf, 0);
                }
            }
            catch(IOException e)
            {
                // I/O failures surface as the unchecked IDFileReaderException, whose message names
                // the file.
                throw new IDFileReaderException(e.getMessage(), m_file, e);
            }
        }
        else
        {
            return 0;
        }
    }

    @Override
    public void close()
    {
        try
        {
            if (m_raf != null)
            {
                m_raf.close();
            }
        }
        catch(Exception e)
        {
            // ignored
        }
    }

}
