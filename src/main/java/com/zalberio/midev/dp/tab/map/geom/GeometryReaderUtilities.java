/*
 * Turns raw reads from a MapFileBlock into geometry values: point lists, single positions,
 * bounding rectangles, RGB colours and world envelopes. The grouped readPoints walks a set of
 * point lists in the order their data appears in the stream and hands each list to the per-list
 * readPoints. That method reads either 4-byte integer coordinates or 2-byte shorts offset by a
 * base point, optionally followed by z and m doubles, and maps them to world coordinates with the
 * transform's scale and translate terms. Every helper advances the block's read position, so calls
 * must follow the byte layout of the data being decoded.
 */
package com.zalberio.midev.dp.tab.map.geom;

import com.zalberio.midev.dp.tab.map.IntRect;
import com.zalberio.midev.dp.tab.map.MapFileBlock;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.MValue;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.XYDirectPositionArray;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.io.IOException;

/**
 * Utility methods for geometry, style and point reader classes.
 */
final class GeometryReaderUtilities
{
    /** Private constructor. */
    private GeometryReaderUtilities()
    {
    }

    /**
     * Reads point list(s) from the given block in an efficient manner. This
     * method is used to read point lists associated with a given group of
     * geometries. "Streamed" reads are only performed when a geometry's point
     * list is not completely within the current data block.
     *
     * @param mapFileBlock The original input stream.
     * @param pointListInfoList The point list info set associated with the point
     * list(s).
     * @param indexList The index list that will be filled with the index in the
     * point list info set of every point list read.
     * @param shortNumPoints If true then numbers are stored as 2 bytes,
     * otherwise 4 bytes.
     * @param basePoint The base point of the short points being read.
     * @param integerToDoubleTransform The transform used to convert integer
     * coordinates to world coordinates.
     * @param hasZ whether the points carry z values.
     * @param hasM whether the points carry m values.
     * @return The point list(s).
     * @throws IOException Is thrown if an I/O error occurs.
     */
    static IDirectPositionList[] readPoints(
        final MapFileBlock mapFileBlock,
        final PointListInfoSet pointListInfoList,
        final int[] indexList,
        final boolean shortNumPoints,
        final DirectPosition basePoint,
        final AffineTransform integerToDoubleTransform,
        final boolean hasZ,
        final boolean hasM)
    throws IOException
    {
        // Alloc result array.
        final IDirectPositionList[] result =
            new IDirectPositionList[pointListInfoList.size()];

        // Compute where the point(s) begin.
        int offset = result.length *
            (shortNumPoints ? 2 * 4 + 4 * 4 : 2 * 4 + 5 * 4);

        // Read in point lists.
        final int numResults = result.length;
        // The first point data sits past one header entry per list: 24 bytes each when
        // shortNumPoints is set, 28 otherwise. For example, 3 lists with short numbers start at
        // offset 72, and that offset is what selects the first list to read.
        for (int n = 0; n < numResults; n++)
        {
            // Get info for the current point list.
            final int pointListIndex =
                pointListInfoList.getIndexFromOffset(offset);
            // The lists are read in stream order, which can differ from the info set's order, so
            // indexList records, for each info-set index, where that list landed in result.
            // indexList must therefore be at least as long as the info set.
            final PointListInfo curPointListInfo =
                pointListInfoList.get(pointListIndex);

            // Store the index.
            indexList[pointListIndex] = n;

            // Read the points.
            result[n] = readPoints(
                mapFileBlock, curPointListInfo.getNumPoints(),
                basePoint, hasZ, hasM, integerToDoubleTransform);

            // Move to the next point list.
            offset += curPointListInfo.getNumPoints() * (2 * 4);
        }

        // Entry n of result is the n-th list in the stream; map an info-set index through
        // indexList to find its points.
        return result;
    }

    /**
     * A null basePoint means coordinates are stored as 4-byte ints; a non-null basePoint means
     * 2-byte shorts that are added to the base point before scaling. Only the scale and translate
     * terms of the transform are used. Example: scaleX 0.5 and translateX 100 turn a raw int x of
     * 20 into 110; with a base x of 1000, a raw short of -4 becomes 0.5 * 996 + 100 = 598.
     */
    static IDirectPositionList readPoints(
        final MapFileBlock mapFileBlock,
        final int numPoints,
        final DirectPosition basePoint,
        final boolean hasZ,
        final boolean hasM,
        final AffineTransform integerToDoubleTransform)
    throws IOException
    {
        // Rejects a negative count before any array is allocated; a count of zero yields empty
        // arrays and an empty position list.
        if (numPoints < 0)
        {
            throw new IOException("Invalid number of points: " + numPoints);
        }

        final double[] x = new double[numPoints];
        final double[] y = new double[numPoints];
        
        final double scaleX = integerToDoubleTransform.getScaleX();
        final double translateX = integerToDoubleTransform.getTranslateX();
        final double scaleY = integerToDoubleTransform.getScaleY();
        final double translateY = integerToDoubleTransform.getTranslateY();

        final IDirectPositionList positions;
        // Lists carrying z or m use checked reads for every value and never take the unchecked
        // fast path. Each point is stored as x, y, then z if present, then m if present, with z
        // and m as doubles.
        if (hasZ || hasM)
        {
            if (hasZ && hasM)
            {
                if (basePoint == null)
                {
                    // The m values are wrapped in MValue objects one per point, while z stays in a
                    // primitive array.
                    final MValue[] mValues = new MValue[numPoints];
                    final double[] z = new double[numPoints];
                    for (int p = 0; p < numPoints; p++)
                    {
                        x[p] = scaleX * mapFileBlock.readInt() + translateX;
                        y[p] = scaleY * mapFileBlock.readInt() + translateY;
                        z[p] = mapFileBlock.readDouble();
                        mValues[p] = new MValue(mapFileBlock.readDouble());
                    }
                    positions = new DirectPositionArray(x, y, z, mValues, numPoints);
                }
                else
                {
                    final MValue[] mValues = new MValue[numPoints];
                    final double[] z = new double[numPoints];
                    for (int p = 0; p < numPoints; p++)
                    {
                        x[p] = scaleX * (mapFileBlock.readShort() + basePoint.getX()) + translateX;
                        y[p] = scaleY * (mapFileBlock.readShort() + basePoint.getY()) + translateY;
                        z[p] = mapFileBlock.readDouble();
                        mValues[p] = new MValue(mapFileBlock.readDouble());
                    }
                    positions = new DirectPositionArray(x, y, z, mValues, x.length);
                }
            }
            else
            {
                if (hasZ)
                {
                    if (basePoint == null)
                    {
                        final double[] z = new double[numPoints];
                        for (int p = 0; p < numPoints; p++)
                        {
                            x[p] = scaleX * mapFileBlock.readInt() + translateX;
                            y[p] = scaleY * mapFileBlock.readInt() + translateY;
                            z[p] = mapFileBlock.readDouble();
                        }
                        positions = new DirectPositionArray(x, y, z, numPoints);
                    }
                    else
                    {
                        final double[] z = new double[numPoints];
                        for (int p = 0; p < numPoints; p++)
                        {
                            x[p] = scaleX * (mapFileBlock.readShort() + basePoint.getX()) + translateX;
                            y[p] = scaleY * (mapFileBlock.readShort() + basePoint.getY()) + translateY;
                            z[p] = mapFileBlock.readDouble();
                        }
                        positions = new DirectPositionArray(x, y, z, x.length);
                    }
                }
                else
                {
                    if (basePoint == null)
                    {
                        final MValue[] mValues = new MValue[numPoints];
                        for (int p = 0; p < numPoints; p++)
                        {
                            x[p] = scaleX * mapFileBlock.readInt() + translateX;
                            y[p] = scaleY * mapFileBlock.readInt() + translateY;
                            mValues[p] = new MValue(mapFileBlock.readDouble());
                        }
                        positions = new DirectPositionArray(x, y, mValues, numPoints);
                    }
                    else
                    {
                        final MValue[] mValues = new MValue[numPoints];
                        for (int p = 0; p < numPoints; p++)
                        {
                            x[p] = scaleX * (mapFileBlock.readShort() + basePoint.getX()) + translateX;
                            y[p] = scaleY * (mapFileBlock.readShort() + basePoint.getY()) + translateY;
                            mValues[p] = new MValue(mapFileBlock.readDouble());
                        }
                        positions = new DirectPositionArray(x, y, mValues, x.length);
                    }
                }
            }
        }
        else
        {
            if (basePoint == null)
            {
                // Each point needs two 4-byte ints, so 8 bytes. The product is taken in long so
                // that a very large count cannot overflow int before the comparison.
                final long bytesToRead = numPoints * 8L;
                int bytesRemainingInBlock = mapFileBlock.remainingInDataBlock();
                // The comparison is strict, so a list that exactly fills the rest of the block
                // takes the loop below. That loop then reads every point unchecked and leaves
                // after one pass.
                if (bytesToRead < bytesRemainingInBlock)
                {
                    // The whole list fits in the current data block, so every value can be read
                    // without per-read checks.
                    for (int p = 0; p < numPoints; p++) {
                        x[p] = scaleX * mapFileBlock.uncheckedReadInt() + translateX;
                        y[p] = scaleY * mapFileBlock.uncheckedReadInt() + translateY;
                    }
                }
                else
                {
                    // The list crosses the end of the block. Whole points that still fit are read
                    // unchecked, then one point is read with the checked readInt, and the
                    // remaining byte count is fetched again. Example: 10 points with 36 bytes left
                    // gives 4 unchecked points (32 bytes), then point 5 through checked reads,
                    // then the loop repeats with the refreshed count.
                    int index = 0;
                    int remainingPts = numPoints;
                    while (remainingPts != 0)
                    {
                        // If fewer than 8 bytes remain, this is zero and only the single checked
                        // point is read on this pass.
                        final int safePtsToRead =
                            Math.min(bytesRemainingInBlock / 8, remainingPts);

                        for (int p = 0; p < safePtsToRead; p++, index++)
                        {
                            x[index] = scaleX * mapFileBlock.uncheckedReadInt() + translateX;
                            y[index] = scaleY * mapFileBlock.uncheckedReadInt() + translateY;
                        }

                        // Recomputed from index rather than decremented, so it stays right after
                        // any number of unchecked reads.
                        remainingPts = numPoints - index;
                        if (remainingPts != 0)
                        {
                            x[index] = scaleX * mapFileBlock.readInt() + translateX;
                            y[index] = scaleY * mapFileBlock.readInt() + translateY;

                            index++;
                            remainingPts--;
                            // The refresh must follow the checked read, because the block's
                            // remaining count is only meaningful after that read has advanced the
                            // position.
                            bytesRemainingInBlock =
                                mapFileBlock.remainingInDataBlock();
                        }
                    }
                }
            }
            else
            {
                // Short coordinates take 2 bytes each, so 4 bytes per point;
                // each is offset by the base point.
                final long bytesToRead = numPoints * 4L;
                int bytesRemainingInBlock = mapFileBlock.remainingInDataBlock();
                // The same fast-path test as for int coordinates, but at 4 bytes per point. For
                // example, 10 points with 20 bytes left takes the loop: 5 points are read
                // unchecked, then one is read with checked reads.
                if (bytesToRead < bytesRemainingInBlock)
                {
                    for (int p = 0; p < numPoints; p++) {
                        x[p] = scaleX * (mapFileBlock.uncheckedReadShort() + basePoint.getX()) + translateX;
                        y[p] = scaleY * (mapFileBlock.uncheckedReadShort() + basePoint.getY()) + translateY;
                    }
                }
                else
                {
                    int index = 0;
                    int remainingPts = numPoints;
                    while (remainingPts != 0)
                    {
                        // Uses the 4-byte point size here, matching the two shorts read per point.
                        final int safePtsToRead =
                            Math.min(bytesRemainingInBlock / 4, remainingPts);

                        for (int p = 0; p < safePtsToRead; p++, index++)
                        {
                            x[index] = scaleX * (mapFileBlock.uncheckedReadShort() + basePoint.getX()) + translateX;
                            y[index] = scaleY * (mapFileBlock.uncheckedReadShort() + basePoint.getY()) + translateY;
                        }

                        remainingPts = numPoints - index;
                        if (remainingPts != 0)
                        {
                            // The base point is added before scaling, exactly as on the unchecked
                            // path, so both paths give the same coordinates.
                            x[index] = scaleX * (mapFileBlock.readShort() + basePoint.getX()) + translateX;
                            y[index] = scaleY * (mapFileBlock.readShort() + basePoint.getY()) + translateY;

                            index++;
                            remainingPts--;
                            bytesRemainingInBlock =
                                mapFileBlock.remainingInDataBlock();
                        }
                    }
                }
            }

            // Only x and y are kept here; z and m lists are built in the branches above.
            positions = new XYDirectPositionArray(x, y, numPoints);
        }

        return positions;
    }

    /**
     * Takes the base point from the block itself, unlike readShortBounds, which receives it as
     * arguments. The result stays in integer space, with no transform applied.
     */
    static DirectPosition readShortDirectPosition(final MapFileBlock block)
    throws IOException
    {
        // Java evaluates arguments left to right, so x is read before y, matching the stored
        // order.
        return new DirectPosition(
            block.readShort() + block.getBasePointX(),
            block.readShort() + block.getBasePointY());
    }

    static DirectPosition readLongDirectPosition(final MapFileBlock block)
    throws IOException
    {
        // Two 4-byte ints read in x, y order, with no base point and no transform.
        return new DirectPosition( block.readInt(), block.readInt());
    }

    static IntRect readShortBounds(final MapFileBlock block, final int baseX, final int baseY)
    throws IOException
    {
        // Four shorts are read in stream order, alternately offset by baseX and baseY. Their order
        // must match the IntRect constructor's parameter order.
        return new IntRect(
            block.readShort() + baseX,
            block.readShort() + baseY,
            block.readShort() + baseX,
            block.readShort() + baseY);
    }

    static IntRect readLongBounds(final MapFileBlock block)
    throws IOException
    {
        // Four 4-byte ints passed straight to IntRect in the order they are read.
        return new IntRect(block.readInt(), block.readInt(), block.readInt(), block.readInt());
    }

    static Color readColor(final MapFileBlock block)
    throws IOException
    {
        final int r = block.readUnsignedByte();
        final int g = block.readUnsignedByte();
        final int b = block.readUnsignedByte();

        // Each component is an unsigned byte from 0 to 255, so it is always within the range Color
        // accepts; the stored order is red, green, blue.
        return new Color(r,g,b);
    }

    /**
     * Converts integer bounds to a world-space Envelope tagged with the given spatialInfo.
     */
    static Envelope toEnvelope(final IntRect bounds, final AffineTransform integerToDoubleTransform, final SpatialInfo spatialInfo)
    {
        DoubleRect doubleRect =
            new DoubleRect(bounds.xmin, bounds.ymin, bounds.xmax, bounds.ymax);

        // A null transform is treated as identity. The copy is made only when it would change the
        // values, so identity bounds pass through unchanged.
        if (!(integerToDoubleTransform == null || integerToDoubleTransform.isIdentity()))
        {
            doubleRect = doubleRect.getCopy(integerToDoubleTransform);
        }

        // The result is built from doubleRect, which is either the original rectangle or its
        // transformed copy.
        return new Envelope(doubleRect, spatialInfo);
    }
}
