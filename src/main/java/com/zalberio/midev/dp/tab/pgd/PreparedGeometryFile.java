package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.io.channels.IFileChannel;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PGD file implementation.
 */
public final class PreparedGeometryFile implements Closeable {
    /**
     * The logger for PreparedGeometryFile.
     */
    private static final Logger LOG =
        LoggerFactory.getLogger(PreparedGeometryFile.class);

    /**
     * Owned by this object and closed in close().
     */
    private final IFileChannel m_dataChannel;

    private final PGEdgeDataReader m_pgEdgeDataReader;
    private final MapFile m_mapFile;

    /**
     * PreparedGeometryFile constructor.
     * 
     * @param mapFile The associated map file; it is closed when this file is
     *            closed.
     * @param dataFileChannel The data file channel (PGD); it is closed when
     *            this file is closed.
     */
    public PreparedGeometryFile(final MapFile mapFile, final IFileChannel dataFileChannel) {
        this.m_mapFile = mapFile;
        this.m_dataChannel = dataFileChannel;
        // The PGD header is read and checked here, so an unsupported version fails at
        // construction.
        this.m_pgEdgeDataReader =
            new PGEdgeDataReader(m_mapFile.getMapHeader().getAffineTransform(),
                m_dataChannel);
    }

    /**
     * Close the file.
     * 
     * Closes the map file and the data channel.
     */
    @Override
    public void close() {
        if (m_mapFile != null) {
            m_mapFile.close();
        }

        if (m_dataChannel != null) {
            m_dataChannel.close();
        }

    }

    /** 
     * Check the version of any supplied prepared geometry file. 
     *  
     * @param pgdFile The PGD file which we'll read the header for. 
     * 
     * @return true if the file is a supported version, false if a PGD file
     *         will not be used.
     */
    public static boolean isSupportedVersion(final File pgdFile) { 
        try { 
            // Only the first 4-byte version int is read.
            try (final DataInputStream input = new DataInputStream( 
                new FileInputStream(pgdFile))) { 
                final int version = input.readInt(); 
 
                return PGEdgeDataReader.isSupportedVersion(version); 
            } 
        } catch (final IOException e) { 
            // Read failures mean the PGD file is not used, rather than an exception being thrown.
            LOG.warn( 
                "Unable to read PGD file header, will not use PGD.", e); 
 
            return false; 
        } 
    } 

    /**
     * Read the edge data of a record from the file.
     *
     * @param recordIndex The record index to be read.
     *
     * @return The edge data for the specified record.
     */
    public PGEdgeData read(final long recordIndex) {
        // Returns a new PGEdgeData on every call, all sharing the same reader and its buffers.
        return new PGEdgeData(m_pgEdgeDataReader, recordIndex);
    }
}
