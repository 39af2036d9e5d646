/*
 * Reads the fixed 361-byte header at the start of a map file, then a version-dependent extension,
 * and turns them into bounds, geometry counts, a coordinate system, a scale-and-shift affine
 * transform and the style tables. The constructor does all the work in one pass: fields from the
 * fixed part are read first, and version 1500 files overwrite some of them (levels, geometry
 * counts, several style counts, block offsets) with wider values from the extension. Style blocks
 * are then followed as a chain from the first style offset, and each record is appended to its
 * table behind a default entry at index 0. Once loaded the header does not change; getPen,
 * getBrush, getFont and getSymbol fall back to defaults on bad indices, while getPointStyle and
 * getAreaStyle throw.
 */
package com.zalberio.midev.dp.tab.map;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.parser.LegacyCoordSysParams;
import com.zalberio.midev.dp.tab.map.styles.AreaTABStyle;
import com.zalberio.midev.dp.tab.map.styles.Brush;
import com.zalberio.midev.dp.tab.map.styles.Font;
import com.zalberio.midev.dp.tab.map.styles.Pen;
import com.zalberio.midev.dp.tab.map.styles.PointTABStyle;
import com.zalberio.midev.dp.tab.map.styles.StyleFactory;
import com.zalberio.midev.dp.tab.map.styles.Symbol;
import com.zalberio.midev.dp.tab.map.styles.TABStyle;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MapFileHeader
{
    /**
     * Byte length of the fixed part read at offset 0: 256 geometry-size bytes, 94 bytes of ints,
     * shorts and doubles, and 11 single-byte fields, so 256 + 94 + 11 = 361; the extension is read
     * straight after it.
     */
    private static final int INITIAL_HEADER_SIZE = 361;
    /**
     * Length of projParams; six are read for version 200 and later, and the seventh only from
     * version 1252.
     */
    private static final int MAX_CSYS_PARMS = 7;

    /**
     * Expected first int after the geometry sizes; any other value makes the constructor throw
     * before reading further.
     */
    private static final int MAGIC_NUMBER      = 42424242;

    /**
     * Tag bytes that open each record in a style block; any other tag makes the style loop throw
     * IllegalArgumentException.
     */
    private static final int STYLE_PEN         = 1;
    private static final int STYLE_BRUSH       = 2;
    private static final int STYLE_FONT        = 3;
    private static final int STYLE_SYMBOL      = 4;
    private static final int STYLE_AREA        = 5;
    private static final int STYLE_POINT       = 6;

    /**
     * Each style table holds its default entry at index 0 and the records from the style blocks
     * after it, in file order, and is wrapped unmodifiable once loading ends.
     */
    private final List<Pen> m_penTable;
    private final List<Brush> m_brushTable;
    private final List<Symbol> m_symbolTable;
    private final List<Font> m_fontTable;
    private final List<PointTABStyle> m_pointStyleTable;
    private final List<AreaTABStyle> m_areaStyleTable;

    private final CoordSys m_coordSys;
    private final AffineTransform m_affineTransform;
    /**
     * One byte per geometry type, or two per type when the native-X layout is in use; filled from
     * the first 256 bytes of the file.
     */
    private final byte[] m_geometrySizes = new byte[256];
    private final short m_blockSize;

    private final IntRect m_entireBounds;
    private final IntRect m_defaultViewBounds;

    private final long m_firstBlockOffset;
    private final long m_numPointGeometries;
    private final long m_numLineGeometries;
    private final long m_numAreaGeometries;
    private final long m_numTextGeometries;

    private final int m_numLevels;
    private final IStyle m_defaultStyle;

    private final MapFileVersion m_version;
    /**
     * Taken from the first MapFileBlock created in the constructor; selects the two-byte layout in
     * getGeometrySize.
     */
    private final boolean m_isNativeX;

    public MapFileHeader(final IFileChannel fileChannel, final CharSet charset) throws IOException
    {
        // Sized for the largest extension (367 bytes for version 1500) so one buffer serves both
        // the 361-byte fixed read and the extension read; every value in the file is
        // little-endian.
        final ByteBuffer buffer = ByteBuffer.allocate(Math.max(INITIAL_HEADER_SIZE, MapFileVersion.getMaxHeaderSize()));
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Read the fixed-size initial header
        buffer.limit(INITIAL_HEADER_SIZE);
        fileChannel.read(buffer, 0);
        buffer.rewind();

        // Geometry sizes are at the head of the buffer
        buffer.get(m_geometrySizes);

        final int magic = buffer.getInt();
        if (magic != MAGIC_NUMBER)
        {
            throw new MAPFileReaderException("Invalid header", fileChannel.getFile());
        }

        // fromInt throws IllegalArgumentException for any number it does not list, so an unknown
        // version stops the read here.
        m_version = MapFileVersion.fromInt(buffer.getShort());

        // Main header initialisation
        m_blockSize = buffer.getShort();
        // Only used for files older than version 200, where it divides the coordinate multiplier.
        double unitsPerCoord = buffer.getDouble();
        m_entireBounds = new IntRect(buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt());
        m_defaultViewBounds = new IntRect(buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt());
        // Read as an int here and replaced by a 64-bit value from the extension for version 1500
        // and later.
        long firstBlockOffset = buffer.getInt();
            IOUtilities.skipBytes(buffer, 4);

        long firstStyleOffset = buffer.getInt();
        long numPointGeometries = buffer.getInt();
        long numLineGeometries = buffer.getInt();
        long numAreaGeometries = buffer.getInt();
        long numTextGeometries = buffer.getInt();
            IOUtilities.skipBytes(buffer, 4);

            IOUtilities.skipBytes(buffer, 14);

        // Deal with coord sys initialisation now
        final short UPCUnits = IOUtilities.readUnsignedByte(buffer);
        // Not final because version 1500 and later replace it with a two-byte value.
        int numLevels = IOUtilities.readUnsignedByte(buffer);
        // numShifts is the power of ten used for the pre-200 multiplier, and sysQuadrant picks the
        // signs of the transform axes further down.
        final short numShifts = IOUtilities.readUnsignedByte(buffer);
        final short sysQuadrant = IOUtilities.readUnsignedByte(buffer);
        final boolean bSpherical = buffer.get() != 0;
        IOUtilities.skipBytes(buffer, 1);

        // The pen, brush, symbol and font counts only size the table lists; contents come from
        // walking the style blocks, so a count that disagrees with the blocks changes capacity,
        // not contents.
        int numPens = IOUtilities.readUnsignedByte(buffer);
        short numBrushes = IOUtilities.readUnsignedByte(buffer);
        // Zero unless the version 1500 extension supplies a value.
        int numAreaStyles = 0;
            int numPointStyles = 0;
        int numSymbols = IOUtilities.readUnsignedByte(buffer);
        int numFonts = IOUtilities.readUnsignedByte(buffer);

        // Caps how many chained style blocks the loop below reads.
        int numStyleBlocks = IOUtilities.readUnsignedByte(buffer);

        // Reset once the metadata block has been read
        buffer.rewind();

        // Read the version-specific extended header
        buffer.limit(m_version.getHeaderSize());
        // Reads the extension from offset 361 into the start of the buffer; for version 0 the
        // limit is 0, so nothing is read and only the fixed fields are used.
        fileChannel.read(buffer, INITIAL_HEADER_SIZE);
        buffer.rewind();

        final LegacyCoordSysParams params = new LegacyCoordSysParams();
        final double shiftX;
        double multiplierX;
        final double[] projParams = new double[MAX_CSYS_PARMS];
        double shiftY = 0;
        double multiplierY = 0;

        if(m_version.lessThan(MapFileVersion.VERSION_200))
        {
            shiftX = 0;
            // Example: numShifts 6 and unitsPerCoord 2 give 10^6 / 2 = 500000 on both axes; a zero
            // unitsPerCoord leaves the multiplier undivided, and spherical files skip both the
            // unit and the division.
            multiplierX = Math.pow(10, numShifts);
            if (!bSpherical)
            {
                params.setLinearUnit(LinearUnit.getFromMapInfoProIndex(UPCUnits));
                if(unitsPerCoord != 0.0d) multiplierX /= unitsPerCoord;
            }
            multiplierY = multiplierX;
        }
        else
        {
            // Layout from here: padding, a two-byte datum index, padding, three unit bytes, four
            // doubles for scale and shift, six projection parameters and three datum shifts, 111
            // bytes in all, matching the version 200 size.
            IOUtilities.skipBytes(buffer, 1);
            params.setDatumIndex(buffer.getShort());
            IOUtilities.skipBytes(buffer, 1);

            final short cSysType = IOUtilities.readUnsignedByte(buffer);
            final short ellipsoid = IOUtilities.readUnsignedByte(buffer);
            final short coordUnits = IOUtilities.readUnsignedByte(buffer);

            // Used as read, in place of the power-of-ten multiplier of older files.
            multiplierX = buffer.getDouble();
            multiplierY = buffer.getDouble();
            shiftX = buffer.getDouble();
            shiftY = buffer.getDouble();

            for (int i = 0; i < 6; i++)
            {
                projParams[i] = buffer.getDouble();
            }

            params.setDatumShiftX(buffer.getDouble());
            params.setDatumShiftY(buffer.getDouble());
            params.setDatumShiftZ(buffer.getDouble());

            params.setLinearUnit(LinearUnit.getFromMapInfoProIndex(coordUnits));
            params.setEllipsoidIndex(ellipsoid);

            if(m_version.atLeast(MapFileVersion.VERSION_400))
            {
                // Version 400 adds five doubles (40 bytes): three datum rotations, a scale
                // adjustment and the prime meridian longitude.
                params.setDatumRotateX(buffer.getDouble());
                params.setDatumRotateY(buffer.getDouble());
                params.setDatumRotateZ(buffer.getDouble());
                params.setDatumScaleAdjust(buffer.getDouble());

                final double datumPrimeMeridian = buffer.getDouble();

                // A zero datum index is replaced, by 9999 here and by 999 for versions 200 up to
                // below 400.
                if(params.getDatumIndex() == 0)
                {
                    params.setDatumIndex(9999);
                }

                final PrimeMeridian primeMeridian;

                // Exact double comparison: only a value equal to a named meridian's longitude maps
                // to that constant.
                if(datumPrimeMeridian == PrimeMeridian.GREENWICH.getLongitude())
                {
                    primeMeridian = PrimeMeridian.GREENWICH;
                }
                else if(datumPrimeMeridian == PrimeMeridian.PARIS.getLongitude())
                {
                    primeMeridian = PrimeMeridian.PARIS;
                }
                else
                {
                    // Any other prime meridian is kept as an unnamed longitude in degrees
                    primeMeridian = new PrimeMeridian(null, datumPrimeMeridian, AngularUnit.DEGREE);
                }

                params.setPrimeMeridian(primeMeridian);
            }
            else
            {
                if(params.getDatumIndex() == 0)
                {
                    params.setDatumIndex(999);
                }

                // Files before version 400 carry no prime meridian, so Greenwich is used.
                params.setPrimeMeridian(PrimeMeridian.GREENWICH);
            }

            if(m_version.atLeast(MapFileVersion.VERSION_500))
            {
                // Version 500 adds 56 bytes: a flag, seven bytes of padding and six doubles; the
                // doubles are skipped when the flag is zero, so the buffer position ends up the
                // same either way.
                final boolean isProjAffine = buffer.get() != 0;
                IOUtilities.skipBytes(buffer, 1);
                IOUtilities.skipBytes(buffer, 6);

                if(isProjAffine)
                {
                    params.setAffineTransform(AffineTransform.getRowFirstInstance(
                            buffer.getDouble(), buffer.getDouble(),
                            buffer.getDouble(), buffer.getDouble(),
                            buffer.getDouble(), buffer.getDouble()));
                }
                else
                {
                    IOUtilities.skipBytes(buffer, 48);
                }
            }

            if(m_version.atLeast(MapFileVersion.VERSION_800))
            {
                // Version 800 adds 48 bytes that are skipped without being read.
                IOUtilities.skipBytes(buffer, 48);
            }

            if(m_version.atLeast(MapFileVersion.VERSION_1252))
            {
                // Version 1252 adds one double that fills the seventh projection parameter; for
                // older files that slot stays 0.
                final double CSysParms7 = buffer.getDouble();
                if (MAX_CSYS_PARMS == 7)
                {
                    projParams[6] = CSysParms7;
                }
            }

            // Set after all versioned reads so projParams carries the seventh value when present.
            params.setProjectionType(cSysType);
            params.setProjectionParams(projParams);

            if(m_version.atLeast(MapFileVersion.VERSION_1500))
            {
                // Version 1500 adds 104 bytes that widen the level, geometry, pen, area-style,
                // point-style, font and style-block counts and the two block offsets; brush and
                // symbol counts keep their one-byte values.
                numLevels = IOUtilities.readUnsignedShort(buffer);
                    IOUtilities.skipBytes(buffer, 6);

                numPointGeometries = buffer.getLong();
                numLineGeometries = buffer.getLong();
                numAreaGeometries = buffer.getLong();
                numTextGeometries = buffer.getLong();

                numPens = IOUtilities.readUnsignedShort(buffer);
                numAreaStyles = IOUtilities.readUnsignedShort(buffer);

                IOUtilities.skipBytes(buffer, 4);

                // Clamped so a 64-bit count above the int range fits in an int.
                numPointStyles = (int) Math.min(buffer.getLong(), Integer.MAX_VALUE);

                numFonts = IOUtilities.readUnsignedShort(buffer);
                numStyleBlocks = IOUtilities.readUnsignedShort(buffer);

                    IOUtilities.skipBytes(buffer, 4);

                firstBlockOffset = buffer.getLong();
                    IOUtilities.skipBytes(buffer, 8);

                firstStyleOffset = buffer.getLong();
                    IOUtilities.skipBytes(buffer, 16);
            }
        }

        // For version 1500 and later these hold the widened values read above, otherwise the
        // values from the fixed header.
        m_numLevels = numLevels;
        m_numPointGeometries = numPointGeometries;
        m_numLineGeometries = numLineGeometries;
        m_numAreaGeometries = numAreaGeometries;
        m_numTextGeometries = numTextGeometries;

        m_firstBlockOffset = firstBlockOffset;

        // Quadrant 1 keeps both axes positive, 2 flips x, 3 flips both and 4 flips y; any other
        // quadrant value flips both.
        final int xsign = (sysQuadrant == 1 || sysQuadrant == 4) ? 1 : -1;
        final int ysign = (sysQuadrant == 1 || sysQuadrant == 2) ? 1 : -1;

        // Scale and shift both take the sign, so quadrant 2 with multiplier 500000 and shift 0
        // gives an x scale of -500000.
        final double scaleX = multiplierX * xsign;
        final double translateX = shiftX * xsign;
        final double scaleY = multiplierY * ysign;
        final double translateY = shiftY * ysign;

        m_affineTransform = AffineTransform.getRowFirstInstance(scaleX, translateX, scaleY, translateY);

        // Built from params only after every versioned field has been set.
        m_coordSys = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(params);

        // Each table starts with its default so the first style read from the file lands at index
        // 1; the counts are only capacity hints.
        List<Pen> penTable = new ArrayList<Pen>(numPens + 1);
        penTable.add(Pen.DEFAULT_PEN);

        List<Brush> brushTable = new ArrayList<Brush>(numBrushes + 1);
        brushTable.add(Brush.DEFAULT_BRUSH);

        List<Symbol> symbolTable = new ArrayList<Symbol>(numSymbols + 1);
        symbolTable.add(Symbol.DEFAULT_SYMBOL);

        List<Font> fontTable = new ArrayList<Font>(numFonts + 1);
        fontTable.add(Font.DEFAULT_FONT);

        List<PointTABStyle> pointStyleTable = new ArrayList<PointTABStyle>();
        pointStyleTable.add(PointTABStyle.DEFAULT_POINT_STYLE);

        List<AreaTABStyle> areaStyleTable = new ArrayList<AreaTABStyle>(numAreaStyles + 1);
        areaStyleTable.add(AreaTABStyle.DEFAULT_AREA_STYLE);

        // One block object serves the whole style walk; readBlock reloads it at each offset.
        final MapFileBlockReader mapFileBlockReader = new MapFileBlockReader(fileChannel, m_blockSize);
        final MapFileBlock block = new MapFileBlock(mapFileBlockReader, m_blockSize, m_version, charset);
        // The native-X flag comes from the block rather than from the header fields, and is taken
        // before any style block is read.
        m_isNativeX = block.isNativeX();

        int i = 0;
        // Work our way though style blocks one at a time
        while (firstStyleOffset != 0 && i < numStyleBlocks)
        {
            // Reading stops at a zero next offset or after numStyleBlocks blocks, whichever comes
            // first; a file with zero style blocks leaves each table holding only its default.
            block.readBlock(firstStyleOffset);

            // Any block in the chain that is not a style block aborts the whole header read.
            if(block.getType() != MapBlockType.STYLE)
            {
                throw new MAPFileReaderException("Invalid style block", fileChannel.getFile());
            }

            final int numBytes = block.getNumBytes();
            // Records are packed back to back until the block's byte count is reached, each
            // starting with a tag byte.
            while (block.getPos() < numBytes)
            {
                final int type = block.readUnsignedByte();
                switch (type)
                {
                    case STYLE_PEN:
                        penTable.add(MapStyleReader.readPen(block));
                        break;
                    case STYLE_BRUSH:
                        brushTable.add(MapStyleReader.readBrush(block));
                        break;
                    case STYLE_FONT:
                        fontTable.add(MapStyleReader.readFont(block));
                        break;
                    case STYLE_SYMBOL:
                        symbolTable.add(MapStyleReader.readSymbol(block));
                        break;
                    case STYLE_AREA:
                        areaStyleTable.add(MapStyleReader.readArea(block));
                        break;
                    case STYLE_POINT:
                        // Point styles receive the font and symbol tables as they stand at this
                        // moment, so only fonts and symbols read earlier are in them.
                        pointStyleTable.add(MapStyleReader.readPoint(block, fontTable, symbolTable));
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid style type: " + type);
                }
            }

            firstStyleOffset = block.getNextStyleBlock();
            ++i;
        }

        // The tables must be assigned before createDefaultStyle runs, since that method reads
        // these fields.
        m_penTable = Collections.unmodifiableList(penTable);
        m_brushTable = Collections.unmodifiableList(brushTable);
        m_symbolTable = Collections.unmodifiableList(symbolTable);
        m_fontTable = Collections.unmodifiableList(fontTable);
        m_pointStyleTable = Collections.unmodifiableList(pointStyleTable);
        m_areaStyleTable = Collections.unmodifiableList(areaStyleTable);

        // Must stay last: it reads the finished style tables.
        m_defaultStyle = createDefaultStyle();
    }

    public IStyle getDefaultStyle()
    {
        return m_defaultStyle;
    }

    /**
     * Non-native: one byte per type keeping the low seven bits, so a byte of 0x85 gives 5 and
     * types 0 to 255 are valid. Native-X: type t uses bytes 2t and 2t+1, joined little-endian and
     * then masked to the low seven bits, so only types 0 to 127 fit the 256-byte array; indices
     * outside these ranges throw ArrayIndexOutOfBoundsException.
     */
    public int getGeometrySize(int geometryType)
    {
        if (m_isNativeX)
        {
            geometryType *= 2;
            return (m_geometrySizes[geometryType + 1] << 8 | (m_geometrySizes[geometryType] & 0xff)) & 0x7f;
        }
        else
        {
            return m_geometrySizes[geometryType] & 0x7f;
        }
    }

    public IntRect getEntireBounds()
    {
        return m_entireBounds;
    }

    public IntRect getViewBounds()
    {
        return m_defaultViewBounds;
    }

    public int getNumLevels()
    {
        return m_numLevels;
    }

    public short getBlockSize()
    {
        return m_blockSize;
    }

    public long getFirstBlockOffset()
    {
        return m_firstBlockOffset;
    }

    public AffineTransform getAffineTransform()
    {
        return m_affineTransform;
    }

    public long getNumPointGeometries()
    {
        return m_numPointGeometries;
    }

    public long getNumLineGeometries()
    {
        return m_numLineGeometries;
    }

    public long getNumAreaGeometries()
    {
        return m_numAreaGeometries;
    }

    public long getNumTextGeometries()
    {
        return m_numTextGeometries;
    }

    public CoordSys getCoordSys()
    {
        return m_coordSys;
    }

    /**
     * A negative index or one past the end returns the default pen instead of throwing; index 0
     * holds that same default. getBrush, getFont and getSymbol follow the same rule.
     */
    public Pen getPen(int penIndex)
    {
        if (penIndex < 0 || penIndex >= m_penTable.size())
        {
            return Pen.DEFAULT_PEN;
        }
        else
        {
            return m_penTable.get(penIndex);
        }
    }

    public Brush getBrush(int brushIndex)
    {
        if (brushIndex < 0 || brushIndex >= m_brushTable.size())
        {
            return Brush.DEFAULT_BRUSH;
        }
        else
        {
            return m_brushTable.get(brushIndex);
        }
    }

    public Font getFont(int fontIndex)
    {
        if (fontIndex < 0 || fontIndex >= m_fontTable.size())
        {
            return Font.DEFAULT_FONT;
        }
        else
        {
            return m_fontTable.get(fontIndex);
        }
    }

    public Symbol getSymbol(int symbolIndex)
    {
        if (symbolIndex < 0 || symbolIndex >= m_symbolTable.size())
        {
            return Symbol.DEFAULT_SYMBOL;
        }
        else
        {
            return m_symbolTable.get(symbolIndex);
        }
    }

    // Indices beyond the int range are clamped before the list lookup
    public IPointStyle getPointStyle(long idx)
    {
        idx = Math.min(idx, Integer.MAX_VALUE);
        // Negative indices and indices past the end are not checked here and make List.get throw
        // IndexOutOfBoundsException.
        return m_pointStyleTable.get((int) idx).getPointStyle();
    }

    /**
     * Picks the most-used entry of each of the four tables, then the kind whose pick has the
     * highest use count, ties kept by the earlier kind in the order pen, brush, font, symbol; the
     * winning kind decides which style is built.
     */
    private IStyle createDefaultStyle()
    {
        final Pen defaultPen = getMaximumUsedStyle(m_penTable);
        final Brush defaultBrush = getMaximumUsedStyle(m_brushTable);
        final Font defaultFont = getMaximumUsedStyle(m_fontTable);
        final Symbol defaultSymbol = getMaximumUsedStyle(m_symbolTable);

        TABStyle defaultTabStyle = defaultPen;
        if (defaultTabStyle.getUseCount() < defaultBrush.getUseCount())
        {
            defaultTabStyle = defaultBrush;
        }
        if (defaultTabStyle.getUseCount() < defaultFont.getUseCount())
        {
            defaultTabStyle = defaultFont;
        }
        if (defaultTabStyle.getUseCount() < defaultSymbol.getUseCount())
        {
            defaultTabStyle = defaultSymbol;
        }

        final IStyle defaultStyle;
        switch (defaultTabStyle.getType())
        {
            case PEN:
                // Example: pen and brush picks both used 10 times give an area style; pen 10 and
                // brush 4 give a line style.
                if (defaultPen.getUseCount() == defaultBrush.getUseCount())
                {
                    // assume we are dealing with areas here
                    defaultStyle = StyleFactory.createAreaStyle(defaultPen, defaultBrush);
                }
                else
                {
                    // probably lines
                    defaultStyle = StyleFactory.createLineStyle(defaultPen);
                }
                break;
            case BRUSH:
                // areas
                defaultStyle = StyleFactory.createAreaStyle(defaultPen, defaultBrush);
                break;
            case FONT:
                // points
                defaultStyle = StyleFactory.createPointStyle(defaultFont, defaultSymbol);
                break;
            case SYMBOL:
                // points
                defaultStyle = StyleFactory.createPointStyle(defaultSymbol);
                break;
            default:
                throw new IllegalArgumentException("Invalid style type");
        }

        return defaultStyle;
    }

    /**
     * Needs a non-empty list, as the first next() would throw on an empty one; every table here
     * starts with a default, so that holds. Strict > keeps the earliest entry on ties, so with all
     * counts equal the default at index 0 is returned.
     */
    private <S extends TABStyle> S getMaximumUsedStyle(List<S> styles)
    {
        Iterator<S> iterator = styles.iterator();
        S defaultStyle = iterator.next();

        while (iterator.hasNext())
        {
            S style = iterator.next();
            if (style.getUseCount() > defaultStyle.getUseCount())
            {
                defaultStyle = style;
            }
        }
        return defaultStyle;
    }

    public List<Pen> getPens()
    {
        // The list getters return the unmodifiable tables, default at index 0 included.
        return m_penTable;
    }

    public List<Brush> getBrushes()
    {
        return m_brushTable;
    }

    public List<Symbol> getSymbols()
    {
        return m_symbolTable;
    }

    public List<Font> getFonts()
    {
        return m_fontTable;
    }

    public MapFileVersion getVersion()
    {
        return m_version;
    }

    public IAreaStyle getAreaStyle(int idx)
    {
        // No bounds check: index 0 is the default area style and an index past the end throws
        // IndexOutOfBoundsException.
        return m_areaStyleTable.get(idx).getAreaStyle();
    }

    public List<AreaTABStyle> getAreaStyles()
    {
        return m_areaStyleTable;
    }

    public List<PointTABStyle> getPointStyles()
    {
        return m_pointStyleTable;
    }
}
