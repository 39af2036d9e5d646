package com.zalberio.midev.dp.tab.id;

import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.io.EndianUtils;

/**
 * <p>This class reads TAB and MID record identifiers (IDs) from the
 * <code>.ID</code> file. Each entry in the file is a four byte value of
 * offset into the <code>.MID</code> or, for non-delimited files, <code>.DAT.
 * </code> files.</p>
 */
public final class IDReader implements IIDReader
{

    //------------------------------------------------------
    // Class members
    //------------------------------------------------------

    private final File m_file;

    private final RandomAccessFile m_raf;

    private final byte[] m_buf = new byte[4];

    //------------------------------------------------------
    // Constructor
    //------------------------------------------------------

    /**
     * Construct to open the given file using a
     * {@link RandomAccessFile}.
     *
     * @param file  The file to be used to read identifiers.
     */
    public IDReader(File file)
    {
        ArgumentValidator.assertNotNullReference("file", file);
        m_file = file;
        m_raf = FileUtilities.openRandomAccessFile(file);
    }

    //------------------------------------------------------
    // Interface IIDReader
    //------------------------------------------------------

    /**
     * @see IIDReader#getOffset(long)
     */
    @Override
    public long getOffset(long id)
    {
        if (id > 0)
        {
            try
            {
                // Ids are 1-based with four bytes per entry; id 3 is read from byte 8.
                m_raf.seek((id - 1) * 4);
                int bytesRead = m_raf.read(m_buf);

                // Reading at or past end of file gives the same 0 as an id of zero or less.
                if (bytesRead <= 0)
                {
                    return 0;
                }
                else
                {
                    // Entries are little-endian, so the bytes are swapped into Java's big-endian
                    // int.
                    return EndianUtils.readSwappedInteger(m_buf, 0);
                }
            }
            catch(IOException e)
            {
                // I/O failures are rethrown unchecked, carrying the file in the message.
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
            // Close errors are swallowed so closing never throws.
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
