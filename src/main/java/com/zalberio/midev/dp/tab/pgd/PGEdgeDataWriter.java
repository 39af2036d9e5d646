package com.zalberio.midev.dp.tab.pgd;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.NativeDataProvider;
import com.zalberio.midev.dp.tab.NativeTableHelper;
import com.zalberio.midev.dp.tab.pgd.edge.UnpreparedGeometryEdgeVisitable;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.LongKey;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.io.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writer for a PGD file.
 * 
 * Format:<br/>
 * <ul>
 * <li>Int - File version
 * <li>Long - Offset of the first key record
 * <li>Geometry array
 * <li>Key record (<b>0-N</b> records) for each key in the key list
 * <ul>
 * <li>Long - Geometry offset
 * <li>Int - First read size
 * </ul>
 * </ul>
 * 
 * Key Record:<br/>
 * The key record locates the geometry data associated with a single key
 * (feature record occurrence) as an <i>offset into the file, first read
 * size</i> pair.
 */
final class PGEdgeDataWriter 
{
    /**
     * The logger for PGEdgeDataWriter.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PGEdgeDataWriter.class);
    
    /**
     * The internal PGD file version.
     */
    static final int CURRENT_FILE_VERSION = 1;
    
    /**
     * Number bytes in the header.
     */
    static final int HEADER_SIZE = 12;

    /**
     * The number of bytes in a key record.
     *
     * Format is:
     *     Long the offset to geometry data
     *     Int the first read size
     */
    static final int KEY_RECORD_SIZE = 12;
    
    /**
     * Factor (10^8) used to convert spherical double values to integers and
     * back.
     */
    private static final double DOUBLE_SHIFT = Math.pow(10d, 8d);
    
    /**
     * Create a PGD file for a SIMPLE format TAB file.
     * 
     * @param tabFile The TAB file for which to create a PGD.
     */
    static void writeSimple(File tabFile)
    {
        // Only SIMPLE native tables are supported.
        final NativeType nativeType = NativeTableHelper.getNativeType(tabFile);
        if( nativeType != NativeType.SIMPLE )
        {
            throw new IllegalArgumentException("Expected simple native type, found: " + nativeType);

        }
        
        // The PGD paths are built from the actual TAB file, so the output sits beside it.
        tabFile = FileUtilities.getRequiredActualFile(tabFile);
        
        final String baseFileName = FilenameUtils.removeExtension(tabFile.getAbsolutePath());
        final File pgdFile = new File(baseFileName + ".pgd");
        final File pgdTmpFile = new File(baseFileName + ".pgd_tmp");
        final File pgdDeleteFile = new File(baseFileName + ".pgd_toDelete");
        
        LOG.info("Creating prepared geometry file (" + pgdFile.getAbsolutePath() + ")");
         
        try
        {
            // Output goes to a temporary file first, so a failed build never replaces an existing
            // PGD.
            try(final SeekableByteChannel out =
                Files.newByteChannel(pgdTmpFile.toPath(), StandardOpenOption.READ,
                    StandardOpenOption.WRITE, StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
                final IDataSourceTable dataSourceTable =
                    NativeDataProvider.getInstance().openTable(tabFile))
            {
                
                final AffineTransform doubleToIntegerTransform =
                        NativeTableHelper.getDoubleToIntegerTransform(
                            dataSourceTable);
    
                final IFeatureIterator featureIterator = dataSourceTable.iterator();
                try
                {
                    PGEdgeDataWriter.write(out, featureIterator, doubleToIntegerTransform);
                }
                finally
                {
                    featureIterator.dispose();
                }
            }
            // Replace any existing PGD file with the newly written one
            if (pgdFile.exists()) {
                // The old file is moved aside before the swap and deleted after it.
                Files.move(pgdFile.toPath(), pgdDeleteFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(pgdTmpFile.toPath(), pgdFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.deleteIfExists(pgdDeleteFile.toPath());
        }
        catch (final IOException e)
        {
            throw new IllegalStateException("Unable to write PGD file. ", e);
        }
        finally
        {
            // Runs on success too; by then the temporary file has been moved, so nothing is
            // removed.
            FileUtils.deleteQuietly(pgdTmpFile);
        }
        LOG.info("Done creating prepared geometry file (" + pgdFile.getAbsolutePath() + ")");
    }


    /**
     * Prepare and write a geometry collection to a file.
     * 
     * @param pgdOut The file channel into which the prepared geometries will
     *            be written.
     * @param featureIterator The iterator over the geometries to be prepared
     *            and written.
     * @param doubleToIntegerTransform The transform for converting double to 
     *            integer coordinates.
     */
    static void write(final SeekableByteChannel pgdOut,
        final IFeatureIterator featureIterator,
        final AffineTransform doubleToIntegerTransform) {

        // This buffer is used repeatedly
        final ByteBuffer keyRecordBuffer = ByteBuffer.allocate(KEY_RECORD_SIZE);
        
        try {
            // This file is created in the system temp directory
            final Path pgiTempFile = Files.createTempFile(null, "pgi");
            try {
                try (final SeekableByteChannel pgiTempOut =
                    Files.newByteChannel(pgiTempFile, StandardOpenOption.READ,
                        StandardOpenOption.WRITE, StandardOpenOption.CREATE,
                        StandardOpenOption.TRUNCATE_EXISTING)) {
                    // Current key - one less than the next which we expect
                    long lastKey = 0;

                    // First key record in the file
                    long currentOffset = 0;

                    // Buffer written to file
                    writeHeader(pgdOut);
                    // Geometry offsets are absolute file positions, which is why they start after
                    // the 12-byte header.
                    currentOffset += HEADER_SIZE;
                    
                    // Write out each feature in the file
                    while (featureIterator.hasNext()) {
                        final IFeature feature = featureIterator.next();
                        final long key = ((LongKey) feature.getKey()).getKey();

                        // Skip null geometry
                        if (feature.isNull("Obj")) {
                            // Null geometries get no record here; a later key fills the gap with a
                            // zeroed record.
                            continue;
                        }

                        final IFeatureGeometry geometry = feature
                                .getFeatureGeometry("Obj");

                        final PGEdgeTreeBuilder treeBuilder = new PGEdgeTreeBuilder(
                            new UnpreparedGeometryEdgeVisitable(geometry), 
                            doubleToIntegerTransform, geometry.getCoordSys());
                        
                        final byte[] geometryBytes = treeBuilder.getBytes();
                        
                        final int firstReadSize = treeBuilder.getFirstReadSize();

                        // Fill in key records for missing keys
                        for (; lastKey < key; ++lastKey) {
                            // A new buffer holds 12 zero bytes; clearing keyRecordBuffer would
                            // keep the previous record's bytes and repeat it.
                            pgiTempOut.write(ByteBuffer.allocate(KEY_RECORD_SIZE));
                        }

                        // Write the key record for this feature
                        keyRecordBuffer.clear();
                        keyRecordBuffer.putLong(currentOffset);
                        keyRecordBuffer.putInt(firstReadSize);
                        keyRecordBuffer.flip();
                        pgiTempOut.write(keyRecordBuffer);
                        
                        ++ lastKey;
                        
                        // Copy in the geometry bytes
                        pgdOut.write(ByteBuffer.wrap(geometryBytes));
                        
                        currentOffset += geometryBytes.length;
                        
                    }

                    // The key records start right after the last geometry block.
                    final long firstKeyRecordOffset = currentOffset;

                    // Copy data from the pgi temp file to the output file
                    copyChannelData(pgiTempOut, pgdOut);
                    
                    // Omit version int, position at header long for offset
                    pgdOut.position(4);
                    final ByteBuffer offsetBuffer =  ByteBuffer.allocate(8);
                    offsetBuffer.putLong(firstKeyRecordOffset);
                    offsetBuffer.rewind();
                    pgdOut.write(offsetBuffer);
                }
            } finally {
                FileUtils.deleteQuietly(pgiTempFile.toFile());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copy data from channel to channel.
     * 
     * @param from The channel from which to read.
     * @param to The channel to which to write.
     * 
     * @throws IOException If an error occurs.
     */
    private static void copyChannelData(final SeekableByteChannel from,
            final SeekableByteChannel to) throws IOException {

        final ByteBuffer tempBuffer = ByteBuffer.allocate(1024 * 16);

        // Rewinds the temp channel, which is left at its end after writing.
        from.position(0);
        while (from.read(tempBuffer) > 0) {
            tempBuffer.flip();
            to.write(tempBuffer);
            tempBuffer.clear();
        }
    }

    /**
     * Write the file header.
     * 
     * @param out The channel to which to write.
     * @throws IOException If an error occurs.
     */
    private static void writeHeader(final SeekableByteChannel out) throws IOException
    {
        // Version and placeholder for offset of first key record
        final ByteBuffer headerBuffer = ByteBuffer.allocate(HEADER_SIZE);
        headerBuffer.clear();
        headerBuffer.putInt(CURRENT_FILE_VERSION);
        // -1 stays in place if writing fails partway.
        headerBuffer.putLong(-1L);
        headerBuffer.rewind();
        
        out.write(headerBuffer);
    }
    
    /**
     * Inverse of {@link #unshiftIntToDouble(int)}, shifts a double value by
     * a pre-defined factor and performs a lossy conversion to integer.
     * 
     * @param d The double value to be shifted.
     * 
     * @return An integer value derived from the input argument
     */
    static int shiftDoubleToInt(final double d) {
        // Truncates toward zero and keeps 8 decimals: 0.123456789 becomes 12345678. Values whose
        // magnitude is above about 21.47 overflow int.
        return (int)(d*DOUBLE_SHIFT);
    }
    
    /**
     * Inverse of {@link #shiftDoubleToInt(double)}, unshifts an integer value
     * shifted by {@link #shiftDoubleToInt(double)}.
     * 
     * @param i The value to be unshifted.
     * 
     * @return A double whose precision is limited by the shift
     */
    static double unshiftIntToDouble(final int i) {
        // 12345678 becomes 0.12345678.
        return ((double) i)/DOUBLE_SHIFT;
    }
}
