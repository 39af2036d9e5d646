/*
 * Decodes one field value from a DAT record buffer into an IAttributeValue, reading at the
 * buffer's current position and choosing the decoding by the column's data type. Fixed-size types
 * read their bytes directly, strings go through readNativeString with the file's encoding, and
 * decimal fields go through getString as plain bytes that are then parsed. Dates with a zero part
 * and time fields of -1 become null values instead of objects.
 */
package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.dp.tab.util.NativeTABUtils;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Helper class for reading "native" MapInfo attribute types from a DAT file.
 */
final class NativeAttributeReader
    implements IAttributeReader
{
    /**
     * Fills and returns the caller's attr when one is given; a null attr gets a fresh AllType, so
     * callers can reuse one value object across many reads.
     */
    @Override
    public IAttributeValue read(ByteBuffer buf, IAttributeDefinition attrDef, IAttributeValue attr, String encoding)
    {
        // Read a single MapInfo attribute from the specified data buffer.
        if (attr == null)
        {
            attr = new AllType();
        }

        switch (attrDef.getDataType())
        {
            case BOOLEAN:
            {
                byte b = buf.get();
                // Only these five byte values count as true; every other byte, including zero,
                // reads as false.
                boolean bool = ((b == 0x01) || (b == 0x59) || (b == 0x79) || (b == 0x54) || (b == 0x74));
                attr.setBoolean(bool);
                break;
            }
            case SHORT_INTEGER:
                attr.setShort(buf.getShort());
                break;
            case INTEGER:
                attr.setInt(buf.getInt());
                break;
            case DOUBLE:
                attr.setDouble(buf.getDouble());
                break;
            case STRING:
            {
                // Width is the column's character count; readNativeString doubles the bytes read
                // when the encoding is UTF-16.
                String val = readNativeString(buf, attrDef.getWidth(), encoding);

                attr.setString(val);
                break;
            }
            case DBASE_DECIMAL:
            {
                String decimalValue = getString(buf, attrDef.getWidth());
                // An empty or blank field reads as 0, not null; text that is not a number throws
                // NumberFormatException.
                Double value = (decimalValue == null || decimalValue.isBlank()) ? 0 : Double.parseDouble(decimalValue);
                attr.setDouble(value);
                break;
            }
            case DATE:
            {
                // Year is a two-byte short and month and day are one byte each, the four bytes
                // that getWidth assigns to DATE; a zero in any part marks no date.
                int year = buf.getShort();
                int month = buf.get();
                int day = buf.get();

                if (year == 0 || month == 0 || day == 0)
                {
                    // Bad or empty date.
                    attr.setNull();
                }
                else
                {
                    attr.setDate(new MIDate(year, month, day));
                }
                break;
            }
            case DATE_TIME:
            {
                int year = buf.getShort();
                int month = buf.get();
                int day = buf.get();
                int time = buf.getInt();

                // Null only when the date has a zero part and the time is also 0 or -1
                // (0xffffffff); a valid time paired with a zeroed date still builds an MIDateTime.
                if (((year == 0) || (month == 0) || (day == 0)) && ((time == 0xffffffff) || (time == 0)))
                {
                    // Bad date, bad time..
                    attr.setNull();
                }
                else
                {
                    attr.setDateTime(new MIDateTime(new MIDate(year, month, day), new MITime(time)));
                }
                break;
            }
            case TIME:
            {
                final int time = buf.getInt();
                // A time of -1 marks an empty value.
                if (time == 0xffffffff)
                {
                    attr.setNull();
                }
                else
                {
                    attr.setTime(new MITime(time));
                }
                break;
            }
            case LONG_INTEGER:
                attr.setLong(buf.getLong());
                break;
            default:
                // Types without a case throw before any bytes are read, leaving the buffer
                // position unchanged.
                throw new IllegalArgumentException("Unsupported data attrDef: " + attrDef);
        }

        return attr;
    }

    /**
     * Reads the whole field into an array, so the buffer moves past the full field even when the
     * text is shorter; NativeTABUtils.getStringLength then gives how many of those bytes form the
     * text, and a result of 0 yields an empty string.
     */
    private static String readNativeString(ByteBuffer buf, final int length, String encoding)
    {
        String val;
        if (length == 0)
        {
            val = "";
        }
        else
        {
            int checkLength = length;
            // Example: a width of 10 under UTF-16 reads 20 bytes.
            if(CharSet.UTF_16.getJavaIOEncoding().equalsIgnoreCase(encoding))
            {
                checkLength = checkLength * 2;
            }
            byte[] bytes = new byte[checkLength];
            buf.get(bytes);
            
            int j = NativeTABUtils.getStringLength(bytes, encoding);
            if(j==0)
            {
                val = "";
            }
            else
            {
                // A null encoding decodes with the platform default charset.
                if(encoding == null)
                {
                    val = new String(bytes, 0, j);
                }
                else
                {
                    try
                    {
                        val = new String(bytes, 0, j, encoding);
                    }
                    catch(UnsupportedEncodingException e)
                    {
                        // Fall back to the platform default encoding.
                        val = new String(bytes, 0, j);
                    }    
                }
            }
        }
        
        return val;
    }

    /**
     * Reads up to length bytes, stopping at the first zero byte, and turns each byte into a char
     * directly with no charset; a zero in the first byte gives an empty string.
     */
    static String getString(ByteBuffer buf, int length)
    {
        String result;
        if (length == 0)
        {
            result = "";
        }
        else
        {
            StringBuilder sb = new StringBuilder(length);
            for (int n = 0;n < length;n++)
            {
                byte b = buf.get();
                if (b == 0x0)
                {
                    break;
                }

                sb.append((char) b);
            }

            result = sb.toString();
        }

        return result;
    }
}
