package com.zalberio.midev.dp.tab.ind;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;

import gnu.trove.list.array.TLongArrayList;
import gnu.trove.set.hash.TLongHashSet;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Represents an index in a .ind file.
 */
final class INDIndex
{
    //Basic properties of the index.  Refers to a tree file.
    private final long m_firstBlockOffset;
    private final int m_numLevels;
    private final int m_keyLength;    
    private final int m_blockSize;
    
    /*
     * Private constructor of the INDIndex.
     * @param firstBlockOffset First index block offset in the index file.
     * @param numLevels Number of levels for the index tree for this index.
     * @param keyLength Key length for this index.
     * @param blockSize Index block size for this index.
     */
    private INDIndex(long firstBlockOffset, int numLevels, int keyLength, int blockSize)
    {
        this.m_firstBlockOffset = firstBlockOffset;
        this.m_numLevels = numLevels;
        this.m_keyLength = keyLength;
        this.m_blockSize = blockSize;
    }
    
    /**
     * Reads and returns an index, the format is different depending on the header version.
     * @param buffer
     * @param headerSize
     * @param version
     * @return the index.
     * @throws IOException 
     */
    static INDIndex read(ByteBuffer buffer, INDFileVersion version, short headerSize) throws IOException
    {
        long firstBlockOffset;
        int numLevels;
        int keyLength;
        int blockSize;
        
        //Get properties, but format changed with later versions.
        if (version == INDFileVersion.VERSION_100)
        {
            firstBlockOffset = buffer.getInt();
            IOUtilities.skipBytes(buffer, 2);
            numLevels = IOUtilities.readUnsignedByte(buffer);
            keyLength = IOUtilities.readUnsignedByte(buffer);
            IOUtilities.skipBytes(buffer, 8);  //Unknown fields
            // Version 100 records no block size, so the header size is used as the block size.
            blockSize = (int)headerSize;  //No block size in format, use header size.
        }
        else
        {
            // Version 101 descriptor is 24 bytes: offset 8, skip 2, levels 2, key length 2, block
            // size 2, skip 8.
            firstBlockOffset = buffer.getLong();  //Always an 8 byte value
            IOUtilities.skipBytes(buffer, 2);
            numLevels = IOUtilities.readUnsignedShort(buffer);
            keyLength = IOUtilities.readUnsignedShort(buffer);
            blockSize = IOUtilities.readUnsignedShort(buffer);
            IOUtilities.skipBytes(buffer, 8);  //Unknown fields            
        }
        
        return new INDIndex(firstBlockOffset, numLevels, keyLength, blockSize);       
    }
    
    /**
     * Gets row IDs for the given attribute value.
     * @param header this index file's header.
     * @param channel The channel to get the data from.
     * @param attribute Attribute value to search for.
     * @param columnInfo Data type of the column/attribute.
     * @return row IDs for the attribute, empty array if none.
     * @throws IOException 
     */
    long[] queryByAttribute(INDHeader header, IFileChannel channel,
                            IAttributeValue attribute,
                            IAttributeDefinition columnInfo) throws IOException
    {
        //Create our search key and reusable search keys.
        INDKey queryKey = new INDKey(attribute, columnInfo, header);
        INDKey currentKey = new INDKey(m_keyLength);
        INDBlock block = new INDBlock(m_blockSize, header.getVersion());
        
        //Index algorithm, starting with the first block.
        long offset = m_firstBlockOffset;
        int currentLevel = 0;
        
        //List where we hold the results.  Hold row IDs until we know how many there are.
        TLongArrayList idList = new TLongArrayList();
        
        //Offsets of the blocks read so far; each block is visited at most once.
        TLongHashSet visitedOffsets = new TLongHashSet();
        // Each record is a key followed by its number: 4 bytes in version 100, 8 in 101; e.g. key
        // length 10 gives 14 or 18.
        int recordSize = m_keyLength + (header.getVersion() == INDFileVersion.VERSION_100 ? 4 : 8);
         
        //Keep reading blocks until end of index.
        while (offset != 0)
        {
            // Rejecting a repeated offset stops a cyclic chain of blocks from looping forever.
            if (!visitedOffsets.add(offset))
            {
                throw new IOException("Index block at offset " + offset + " is referenced more than once");
            }
            
            //Read the block.
            block.read(channel, offset);
            
            int numRecords = block.getNumRecords();
            // Widened to long so a huge count cannot overflow; the records must fit in what is
            // left after the block header.
            if (numRecords < 0 || (long)numRecords * recordSize > block.getData().remaining())
            {
                throw new IOException("Invalid record count in index block at offset " + offset);
            }
            
            //An empty block has no child to descend to; at the bottom continue with the next block.
            if (numRecords == 0)
            {
                // An empty inner block ends the search; an empty leaf still follows its next-block
                // link.
                offset = (currentLevel < (m_numLevels - 1)) ? 0 : block.getNextBlockOffset();
                continue;
            }
                        
            //Now iterate over the records.
            for (int i = 0; i < block.getNumRecords(); i++)
            {
                //Read index key
                currentKey.read(block.getData(), header.getVersion());
                
                //Compare key to user data (since sorting by index, this is which block to go to next)
                int cmp = currentKey.compareTo(queryKey);
                
                //We're only looking for exact matches, but there might be more than 1 so get
                //whole tree.
                if (currentLevel < (m_numLevels - 1))
                {
                    //If the key is smaller than the query key, its child block is the next
                    //candidate.  The first entry is always a candidate.
                    if (cmp < 0 || i == 0)
                    {
                        // Tracks the last child whose key is below the query, since matches can
                        // start in that child.
                        offset = currentKey.getNum();
                    }
                    
                    //Descend once a key is not smaller than the query key or the block ends.
                    if (cmp >= 0 || i == (block.getNumRecords()-1))
                    {
                        // Levels only increase, so the search walks down once and then along the
                        // leaf chain.
                        currentLevel++;
                        break;  //Go to next level.
                    }
                }
                
                //Otherwise we're at the bottom, read to the end where we should have a row ID.
                else
                {
                    //If we have a match, add the id to the list.
                    if (cmp == 0)
                    {
                        // Leaf numbers are row IDs; duplicates of a key appear consecutively, so
                        // all are collected.
                        idList.add(currentKey.getNum());
                    }
                    
                    //If we're bigger, stop looking further through this block or using
                    //the overflow chain.
                    else if (cmp > 0)
                    {
                        // Keys are sorted, so a larger key means no more matches anywhere later in
                        // the chain.
                        offset = 0;
                        break;
                    }
                    
                    //At the last record of the block, continue with the next block
                    //since it can hold more matches.
                    if (i == (block.getNumRecords() - 1))  
                    {
                        // All remaining leaf records matched or were smaller, so matches may
                        // continue in the next leaf.
                        offset = block.getNextBlockOffset();                        
                    }
                }
            }
            
            //Move back to start of algorithm (already switched level)
        }
        
        //Convert ID list to array.
        return idList.toArray();        
    }
}
