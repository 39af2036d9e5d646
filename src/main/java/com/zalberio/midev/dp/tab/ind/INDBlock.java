package com.zalberio.midev.dp.tab.ind;

import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * Class to hold the data of one index block read
 * from a .ind file.
 */
final class INDBlock
{
   //Basic properties of the block.
   private final ByteBuffer m_buffer;
   private final INDFileVersion m_version;
   private int m_numRecords;
   private long m_nextBlockOffset;
    
   /**
    * Creates a new index block object.
    * @param blockSize Index block size.
    * @param version Index file version.
    */
   INDBlock(int blockSize, INDFileVersion version)
   {
      // The buffer is sized once and reused for every read, so one INDBlock serves a whole query.
      m_buffer = ByteBuffer.allocate(blockSize).order(ByteOrder.LITTLE_ENDIAN);
      m_version = version;
   }
    
   /**
    * Reads a block from the specified offset.
    * @param channel Channel for the index file.
    * @param offset Offset to the block in the file.
    * @throws IOException
    */
   void read(IFileChannel channel, long offset) throws IOException 
   {
      //Read the data.
      m_buffer.clear();
      // Fills at most blockSize bytes; bytes past a short read keep whatever the previous block
      // left there.
      channel.read(m_buffer, offset);
        
      //Get basic fields from buffer.
      m_buffer.rewind();
      
      //Object data.
      m_numRecords = m_buffer.getInt();

      //Skip unused fields and read the next block offset; layout depends on the version.
      if (m_version == INDFileVersion.VERSION_100)
      {
         IOUtilities.skipBytes(m_buffer, 4);
         // Version 100 stores the next offset as a signed 4-byte int, widened to long here.
         m_nextBlockOffset = m_buffer.getInt();
      }
      else
      {
         // Version 101 header is 32 bytes: count 4, skip 4+8, offset 8, skip 2+6.
         IOUtilities.skipBytes(m_buffer, 4);
         IOUtilities.skipBytes(m_buffer, 8);
         m_nextBlockOffset = m_buffer.getLong();
         IOUtilities.skipBytes(m_buffer, 2);
         IOUtilities.skipBytes(m_buffer, 6);
      }
   }
    
   /**
    * Gets the raw byte buffer containing the block data.
    * @return Byte buffer
    */
   ByteBuffer getData()
   {
      // The live buffer is returned, positioned after the header; callers read records from it and
      // the next read resets it.
      return m_buffer;
   }
    
   /**
    * Gets the number of records in the block.
    * @return Block record count.
    */
   int getNumRecords()
   {
      return m_numRecords;
   }
    
   /**
    * Gets the offset in the file to the next index block.
    * Zero if none.
    * @return next block offset.
    */
   long getNextBlockOffset()
   {
      return m_nextBlockOffset;
   }
    
   
}
