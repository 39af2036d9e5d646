package com.zalberio.midev.dp.tab.ind;

import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

/**
 * Represents a header of an index for attribute files.
 */
public final class INDHeader
{
    //Conversion table code for Japanese
    private static final int WJAPAN_CONVERSIONTABLE = 0xFFD8;

    //Version of this .ind file.
    private final INDFileVersion m_version;

    //Character set used for the data
    private final CharSet m_charSet;

    //The code of the conversion table used to convert the original CharSet to something else
    private final int m_conversionTableCode;

    //Locale that is used for non-western characters
    private final Locale m_locale;

    //The indexes that are in the .ind file.
    private final INDIndex[] m_indexes;

    /**
     * Constructor - can be used by testcases
     * @param indexes            The indexes that are in the .ind file.
     * @param conversionTable    Conversion Table used to convert the original CharSet to something else.
     * @param charSet            Character set used for the data.
     * @param version            The version of this .ind file.
     * @param locale             Locale that is used for non-western characters.
     */
    INDHeader(INDIndex[] indexes, int conversionTable, CharSet charSet,
                            INDFileVersion version, Locale locale)
    {
        m_indexes = indexes;
        m_conversionTableCode = conversionTable;
        m_charSet = charSet;
        m_version = version;
        m_locale = locale;
    }

    /**
     * Reads the index file header.
     * @param fileChannel A channel for the index file.
     * @return the index file's header.
     * @throws IOException
     */
    public static INDHeader read(IFileChannel fileChannel) throws IOException
    {
        //Read the header field that's always there (changed in later versions, so
        //we need to read this first).
        int initialHeaderReadSize = 8;
        ByteBuffer buffer = ByteBuffer.allocate(initialHeaderReadSize).order(ByteOrder.LITTLE_ENDIAN);
        fileChannel.read(buffer, 0L);
        buffer.rewind();

        int magicNumber = buffer.getInt();
        // The first four bytes must hold this fixed value or the file is refused as an index file.
        if (magicNumber != 24242424)
        {
            throw new IOException("Invalid index file header");
        }
        // The version must be read before the rest, because it decides the layout of every later
        // field.
        INDFileVersion version = INDFileVersion.fromInt(buffer.getShort());
        short headerSize = buffer.getShort();
        // The header size includes these first 8 bytes, so anything smaller cannot be valid; it is
        // also passed as the block size for version 100.
        if (headerSize < initialHeaderReadSize)
        {
            throw new IOException("Invalid index file header size: " + headerSize);
        }
             
        //Now read the rest of the header and get data from it.
        buffer = ByteBuffer.allocate(headerSize - initialHeaderReadSize).
                                                    order(ByteOrder.LITTLE_ENDIAN);
        // Reads from offset 8, so buffer position 0 corresponds to file offset 8.
        fileChannel.read(buffer, initialHeaderReadSize);
        buffer.rewind();

        //Now read the rest of the fields.  Changed format for later versions.
        //Important to note that the order and meaning for the fields also changed. e.g. locale
        if (version == INDFileVersion.VERSION_100)
        {
            IOUtilities.skipBytes(buffer, 4);  //Unused fields
        }
        else
        {
            IOUtilities.skipBytes(buffer, 8);  //Unused fields
        }
        short numIndexes = buffer.getShort();
        // A negative count would make the index array allocation fail, so it is rejected here
        // instead.
        if (numIndexes < 0)
        {
            throw new IOException("Invalid index count: " + numIndexes);
        }
        int conversionTableCode = IOUtilities.readUnsignedShort(buffer);
        int originalCharSetCode = IOUtilities.readUnsignedShort(buffer);
        int ASCIITableCode = IOUtilities.readUnsignedShort(buffer);

        //Check for Locale at the end of fixed portion of the header.
        Locale locale = Locale.getDefault();
        if (version == INDFileVersion.VERSION_101)
        {
            byte[] localeBytes = new byte[20];
            buffer.get(localeBytes);  //Read the bytes.  Parse to trim out garbage at the end.
            localeBytes = trimUTF16(localeBytes);
            // Only version 101 stores a locale, as up to 20 bytes of UTF-16 trimmed at the first
            // null; version 100 uses the JVM default.
            locale = new Locale( new String(localeBytes, CharSet.UTF_16.getJavaIOEncoding()) );
        }
        IOUtilities.skipBytes(buffer, 28);  //Skip remainder of fixed portion

        //If conversion table is used, but other info is not, then conversion
        //table is used to decide what CharSet to use that will be
        //used as the basis for conversion and sorting
        if ((conversionTableCode != 0) && (originalCharSetCode == 0) && (ASCIITableCode == 0))
        {
            if (conversionTableCode == WJAPAN_CONVERSIONTABLE)
            {
                originalCharSetCode = 0x13;
            }
            else
            {
                originalCharSetCode = 0x0A;
            }
        }

        //Create Character set.
        CharSet charSet = CharSet.getCharSet(originalCharSetCode);

        //Read indexes
        INDIndex[] indexes = new INDIndex[numIndexes];
        // Index descriptors follow the fixed portion back to back, so they must be read in file
        // order.
        for (int i=0; i < numIndexes; i++)
        {
            indexes[i] = INDIndex.read(buffer, version, headerSize);
        }

        return new INDHeader(indexes, conversionTableCode,
                             charSet, version, locale);
    }

    //Internal helper function to cut a UTF-16 byte array at the first null character
    //(two zero bytes at an even position).
    private static byte[] trimUTF16(byte[] input)
    {
        byte[] result = input;
        // Steps by two so only aligned code units count; an odd zero byte inside a character does
        // not end the string.
        for (int i=0; i < input.length; i+=2)
        {
            if (input[i] == 0 && input[i+1] == 0)
            {
                result = Arrays.copyOf(input, i);
                break;
            }
        }

        return result;
    }

    /**
     * Gets the conversion table used for converting the strings.
     */
    int getConversionTableCode()
    {
        return this.m_conversionTableCode;
    }

    /**
     * Gets the character set used for converting the strings.
     */
    CharSet getCharSet()
    {
        return m_charSet;
    }

    /**
     * Gets the locale used for converting unicode characters.
     */
    Locale getLocale()
    {
        return this.m_locale;
    }

    /**
     * Gets the index for the given index number.
     */
    INDIndex getIndex(int index)
    {
        return m_indexes[index];
    }

    /**
     * Gets the version of this index file header.
     * @return the version of the index file.
     */
    INDFileVersion getVersion()
    {
        return m_version;
    }
}
