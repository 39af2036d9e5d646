package com.zalberio.midev.dp.tab.ind;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.Normalizer2;
import com.ibm.icu.text.RawCollationKey;
import com.ibm.icu.util.ULocale;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/*
 * Class to hold the raw byte key for either tree or attribute in an INDFile.
 */
class INDKey
{
   //Japan locale, which uses a different collation strength
   private static final ULocale JAPAN = ULocale.JAPAN;
    
   //Byte order mark added when we need to sort unicode strings
   private static final byte[] UTF_NORM_BOM = {(byte)0xEF, (byte)0xBB, (byte)0xBF, (byte)0xBA
         };
   
   //Byte array for the key's raw key.
   private final byte[] m_bytes;
    
    //Long to hold the ID for this key.
   private long m_num;
   
   /**
    * Constructor for a key loaded from an index file.
    * @param length The length of the key, set before reading any values.
    */
   INDKey(int length)
   {
      // The key length must equal the index's key length, since read fills exactly this many
      // bytes.
      this.m_bytes = new byte[length];
   }
    
   /**
    * Constructor for a key from user data.
    * @param attribute User attribute value.
    * @param columnInfo Column info (particularly data type)
    * @param header Index file header.
    */
   INDKey(IAttributeValue attribute, IAttributeDefinition columnInfo, INDHeader header)
   {
      AttributeType type = columnInfo.getDataType();
        
      switch (type)
      {
         case STRING:
         {
            if (header.getCharSet().isUTF())
            {
                //Set the bytes using UTF encoding.
                this.m_bytes = buildUTFStringKeyValue(attribute, columnInfo, header);
            }
            else
            {
               //Set the bytes using simple conversion table, pad rest with zeros.
               this.m_bytes = buildNonUTFStringKeyValue(attribute, columnInfo, header);
            }
            break;
         }
         case SHORT_INTEGER:
         {
            //Build as normal for a short, then invert the sign bit so that
            //they sort in numeric order.
            long shortValue = (long)attribute.getShort();
            // Flips the sign so bytewise unsigned order matches numeric order, e.g. -1 becomes
            // 0x7FFF and 1 becomes 0x8001.
            shortValue = shortValue ^ 0x8000;
            this.m_bytes = getBytes(shortValue, 2);                
            break;
         }
         case INTEGER:
         {
            //Build as normal for an int, then invert the sign bit so that
            //they sort in numeric order.
            long intValue = (long)attribute.getInt();
            intValue = intValue ^ 0x80000000;
            this.m_bytes = getBytes(intValue, 4);
            break;
         }
         case DBASE_DECIMAL:
         case DOUBLE:
         {
            double value = attribute.getDouble();
            
            //If it's a decimal, we need to round the data, otherwise it messes up the
            //index's equality search.
            if (type == AttributeType.DBASE_DECIMAL)
            {
                // Rounds to the column's decimals, e.g. 2 decimals turns 1.005 into 1.01 before
                // the bits are taken.
                value = round(value, Math.pow(10, -columnInfo.getDecimals()) );
            }
            
            //Flip bits, based on sign so that things sort properly.
            long valueBits = Double.doubleToLongBits(value);
            // Positive doubles get their sign bit set; negatives have all bits flipped so larger
            // magnitudes sort lower.
            if ((valueBits & 0x8000000000000000L) == 0)
            {
               valueBits = valueBits ^ 0x8000000000000000L;
            }
            else
            {
               //Yeah, long of all 1's is same as -1L...
               valueBits = valueBits ^ 0xFFFFFFFFFFFFFFFFL;
            }
            m_bytes = getBytes(valueBits, 8);
            break;
         }
         case DATE:
         {
            MIDate date = attribute.getDate();
            this.m_bytes = new byte[4];
            int signedYear = date.getYear();
            // Unlike DATE_TIME, the date year keeps its sign bit unflipped.
            m_bytes[0] = (byte)(signedYear >> 8);  //Drop high bits  
            m_bytes[1] = (byte)(signedYear);
            m_bytes[2] = (byte)date.getMonth();
            m_bytes[3] = (byte)date.getDay();            
            break;
         }
         case BOOLEAN:
         {
            //We have 1 byte for boolean true/false value, add an sign bit so that
            //false sorts before true when comparing bytes.
            this.m_bytes = new byte[] {(byte)0x80, (byte)(attribute == null ? 0 : (attribute.getBoolean() ? 1 : 0))};
            break;
         }
         case LONG_INTEGER:
         {
            //Build as normal for a long, then invert the sign bit so that
            //they sort in numeric order.
            long longValue = attribute.getLong();
            longValue = longValue ^ 0x8000000000000000L;  //Keep the sign...
            this.m_bytes = getBytes(longValue, 8);  
            break; 
         }
         case TIME:
         {
            MITime time = attribute.getTime();
            int milliseconds = getTimeInMilliseconds(time.getHour(),
                                                     time.getMinute(),
                                                     time.getSeconds());
            // Flipping bit 31 makes midnight 0x80000000 and later times larger unsigned values.
            milliseconds = milliseconds ^ 0x80000000; //Keep the sign...
            m_bytes = getBytes(milliseconds, 4);
            break;
         }
         case DATE_TIME:
         {
            MIDateTime dateTime = attribute.getDateTime();
            this.m_bytes = new byte[8];
            //Byte swap to signed value with sign intact.
            int signedYear = (int)dateTime.getYear();
            // Only bit 15 is flipped, matching the 2-byte year field written below.
            signedYear = signedYear ^ 0x8000; //Keep the sign...            
            m_bytes[0] = (byte)(signedYear >> 8);  //Drop high bits            
            m_bytes[1] = (byte)(signedYear);
            m_bytes[2] = (byte)dateTime.getMonth();
            m_bytes[3] = (byte)dateTime.getDay();
            int milliseconds = getTimeInMilliseconds(dateTime.getHour(),
                                                     dateTime.getMinute(),
                                                     dateTime.getSeconds());
            milliseconds = milliseconds ^ 0x80000000; //Keep the sign...
            byte[] milliBytes = getBytes(milliseconds, 4);
            System.arraycopy(milliBytes, 0, m_bytes, 4, 4);            
            break;
         }
         default:
            throw new IllegalArgumentException("Unsupported index column type");
      }
   }
   
   /*
    * Helper to build the key string using the standard methods.
    * Values are normalized and converted to the underlying CharSet,
    * the rest of the key is padded with zeros.
    */
   private byte[] buildNonUTFStringKeyValue(IAttributeValue attribute, 
                                            IAttributeDefinition columnInfo,
                                            INDHeader header)
   {
       StringNormalizer normalizer = new StringNormalizer(header.getCharSet(), header.getConversionTableCode());

       //Key length is the column width, limited to 128 bytes.
       int indexStringLen = Math.min(columnInfo.getWidth(), 128);

        byte[] bytes = new byte[indexStringLen];
        // Leading and trailing spaces are removed before lookup; the key is truncated or
        // zero-padded to the width limited to 128.
        String s = normalizer.normalizeString(attribute.getString().trim());  //Don't consider leading or trailing spaces
        
        byte[] sBytes;
        try
        {
           //Need to know the right charset... if we can't get it, just use the default.
           sBytes = s.getBytes(normalizer.getCharSet().getJavaIOEncoding());
        }
        catch (UnsupportedEncodingException e)
        {
           sBytes = s.getBytes();
        }
        int length = Math.min(bytes.length, sBytes.length);
        System.arraycopy(sBytes, 0, bytes, 0, length);
        return bytes;
   }
    
   /*
    * Makes fixed length byte array, first 4 bytes start with 0xEF, 0xBB, 0xBF, 0xBA.
    * Normalizes the string and converts it to collation key bytes, the rest of the
    * bytes stay 0.
    */
   private byte[] buildUTFStringKeyValue(IAttributeValue attribute,
                                                IAttributeDefinition columnInfo,
                                                INDHeader header)
   {
      //Make buffer big enough for 4 byte prefix of the BOM, then maximum what can be
      //derived from number of characters of the string.
      byte[] bytes = new byte[4 + (columnInfo.getWidth() * 4)];

      //Stuff in the BOM bytes.
      System.arraycopy(UTF_NORM_BOM, 0, bytes, 0, UTF_NORM_BOM.length);
      
      //Normalize the string.
      Normalizer2 normalizer = Normalizer2.getNFCInstance();
      String normalized = normalizer.normalize(attribute.getString());
      
      //Use ICU's collator plus the locale stored in the index.
      Collator collator = Collator.getInstance(header.getLocale());

      //Use a primary weight for most searching, only use
      //quaternary strength for the Japanese locale.
      if (ULocale.forLocale(header.getLocale()).equals(JAPAN))
      {
         collator.setStrength(Collator.QUATERNARY);
      }
      else
      {
         collator.setStrength(Collator.PRIMARY);
      }
      
      //Use ICU 's raw collation key to generate the byte key for the string.
      RawCollationKey key = collator.getRawCollationKey(normalized, null);
      
      //Put the key in the string.  Trim off if we're longer than needed, don't
      //worry about padding - collation key is in order.
      int copyLength = Math.min(key.bytes.length, bytes.length - 4);
      System.arraycopy(key.bytes, 0, bytes, 4, copyLength);

      return bytes;
   }
    
   /*
    * Converts a time of day into milliseconds.
    * @param hours Number of hours.
    * @param minutes Number of minutes.
    * @param seconds Number of seconds.
    */
   private static int getTimeInMilliseconds(int hours, int minutes, double seconds)
   {
      int milliseconds = hours * 1000 * 60 * 60;
      milliseconds += minutes * 1000 * 60;
      // Fractional milliseconds are truncated by the implicit narrowing to int.
      milliseconds += seconds * 1000;
      return milliseconds;
   }
    
   /*
    * Helper to create the bytes for a value based on a truncated array of bytes.
    */
   private static byte[] getBytes(long value, int numBytes)
   {
      byte[] result = new byte[numBytes];
        
      //Works from most significant first, also works negative numbers.
      for (int i = 0; i < numBytes; i++)
      {
         // Big-endian so bytewise comparison matches numeric order; e.g. 0x1234 with 2 bytes gives
         // 12 34.
         result[i] = (byte)(value >> (8 * (numBytes - 1 - i)));
      }
        
      return result;
             
   }
    
   /**
    * Reads a key and its associated ID number from the current ByteBuffer position.
    * @param buffer ByteBuffer to read the key from.
    * @param version Index file version, used to determine ID format.
    * @throws IOException 
    */
   void read(ByteBuffer buffer, INDFileVersion version) throws IOException
   {
       //Read the key.
        buffer.get(m_bytes);
    
        //Read the id, which behaves differently for different versions.
        if (version == INDFileVersion.VERSION_100)
        {
            m_num = buffer.getInt();
        }
        else
        {
            // Version 100 stores 4-byte IDs and 101 stores 8; the buffer must be positioned at a
            // record start.
            m_num = buffer.getLong();
        }
   }
   
   /**
    * Gets the num value associated with the current key, valid after a read.
    * @return num value of this key.
    */
   long getNum()
   {
      return this.m_num;
   }
    
   /**
    * Compares this key's bytes to a supplied key's bytes.
    * @param key Key to compare this instance's bytes to.
    * @return negative if this key's bytes are less, 0 if equal and positive if this ones are greater.
    */
   int compareTo(INDKey key)
   {
       int thisLength = m_bytes.length;
       int thatLength = key.m_bytes.length;
        
       for (int i = 0; i < thisLength && i < thatLength; i++)
       {
          //Compare while making the bytes unsigned.    
          int rc = ((m_bytes[i] & 0xFF) - (key.m_bytes[i] & 0xFF));
          if (rc != 0)
          {
              return rc;  //First difference in values is the comparison.
          }
       } 
        
       //If we're still good, the one with extra bytes is bigger.
       return thisLength - thatLength;
   }
   
   private static double round(double value, double roundTo)
   {
      // A zero step leaves the value unchanged.
      if (roundTo != 0.0)
      {
         // Adds half a step then floors, rounding half up; e.g. step 0.1 turns 2.35 into about
         // 2.4.
         value = value + (roundTo / 2.0);
         value = Math.floor(value / roundTo) * roundTo;
      }

      return value;
   }
}
