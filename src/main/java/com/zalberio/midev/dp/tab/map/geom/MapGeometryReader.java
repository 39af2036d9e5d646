/*
 * Turns the geometry records of a map file's geometry blocks into feature geometries paired with
 * styles. read consumes the record's type byte and id, skips deleted or unrecognised records by
 * their byte size, and hands every other type to one reader per record layout. Each reader takes
 * coordinates in the file's integer space and checks the record bounds against an optional filter
 * rectangle. It then either skips the trailing style fields, or converts coordinates with the
 * inverse transform and resolves styles through the map header. Point and text data stored
 * elsewhere is reached by offset into separate blocks, and the transforms, char set and native-X
 * flag are set once in the constructor.
 */
package com.zalberio.midev.dp.tab.map.geom;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.dp.tab.map.IntRect;
import com.zalberio.midev.dp.tab.map.MapBlockType;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileBlock;
import com.zalberio.midev.dp.tab.map.MapGeometryType;
import com.zalberio.midev.dp.tab.map.MapStyleReader;
import com.zalberio.midev.dp.tab.map.styles.Brush;
import com.zalberio.midev.dp.tab.map.styles.EFFSymbol;
import com.zalberio.midev.dp.tab.map.styles.Font;
import com.zalberio.midev.dp.tab.map.styles.FontPen;
import com.zalberio.midev.dp.tab.map.styles.Pen;
import com.zalberio.midev.dp.tab.map.styles.StyleFactory;
import com.zalberio.midev.dp.tab.map.styles.Symbol;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.ILegacyText;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.LegacyArc;
import com.zalberio.midev.geometry.impl.LegacyEllipse;
import com.zalberio.midev.geometry.impl.LegacyRoundedRectangle;
import com.zalberio.midev.geometry.impl.LegacyText;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.MultiFeatureGeometry;
import com.zalberio.midev.geometry.impl.MultiPoint;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Rectangle;
import com.zalberio.midev.geometry.impl.XYDirectPositionArray;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.FontImpl;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.Justification;
import com.zalberio.midev.style.TextStyle;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.io.IOException;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

/**
 * Creates features from a MapFile.
 */
public final class MapGeometryReader
{
    /**
     * Line-spacing multipliers chosen by setTextJustificationDetails and stored on the text
     * geometry: 1.0 for single, 1.5 for medium and 2.0 for double spacing.
     */
    private static final double SINGLE_LINE_SPACE_10 = 1D;
    private static final double MEDIUM_LINE_SPACE_15 = 1.5D;
    private static final double DOUBLE_LINE_SPACE_20 = 2D;

    /**
     * Source of the header tables (pens, brushes, symbols, fonts, point and area styles, geometry
     * sizes) and of the blocks holding point and text data that records reach by offset.
     */
    private final MapFile m_mapFile;
    /**
     * Built once from the coordinate system and shared by every geometry this reader creates.
     */
    private final SpatialInfo m_spatialInfo;
    /**
     * Maps user-space doubles into the file's integer coordinates; besides deriving the inverse,
     * it is used only by transformSearchRect.
     */
    private final AffineTransform m_doubleToIntegerTransform;
    /**
     * Inverse of the forward transform, computed once in the constructor; every coordinate,
     * centroid, envelope, text height and corner radius read from a record passes through it
     * before reaching a geometry.
     */
    private final AffineTransform m_integerToDoubleTransform;
    /**
     * Encoding used to turn the raw bytes of text records into a String.
     */
    private final CharSet m_charSet;
    /**
     * Taken from the header version in the constructor and not changed elsewhere in this class; it
     * selects between the 64-bit style-key layout and the per-table style-index layout in every
     * style reader and skipper below.
     */
    private boolean m_isNativeX;

    /**
     * The supplied transform must be invertible, since createInverse is called here; the inverse
     * is then reused for every record instead of being recomputed per call.
     */
    public MapGeometryReader(final MapFile mapFile, final CoordSys csys,
                             final AffineTransform affineTransform, CharSet charSet)
    {
        m_mapFile = mapFile;
        m_spatialInfo = new SpatialInfo(csys);
        m_doubleToIntegerTransform = affineTransform;
        m_integerToDoubleTransform = m_doubleToIntegerTransform.createInverse();
        m_charSet = charSet;
        m_isNativeX = mapFile.getMapHeader().getVersion().isNativeX();
    }

    /**
     * Converts a user-space rectangle with the forward transform into the integer space in which
     * records store their bounds.
     */
    public DoubleRect transformSearchRect(final DoubleRect searchRect)
    {
        // Return a new DoubleRect that is in tab integer system from a double rect in user space
        return searchRect.getCopy(m_doubleToIntegerTransform);
    }

    public MapGeometry read(final MapFileBlock block, final IntRect filterRect)
            throws IOException
    {
        // Only geometry blocks are accepted. The record starts with an unsigned type byte, which
        // MapGeometryType.parse maps to null when it is not a known type.
        if (block.getType() != MapBlockType.GEOMETRY) throw new IllegalStateException("Invalid geometry block");
        int typeVal = block.readUnsignedByte();
        MapGeometryType type = MapGeometryType.parse(typeVal);

        long id = block.readID();
        // Deletion is tested on the id exactly as read; only afterwards is it replaced by its
        // masked form, which is the record index every MapGeometry receives.
        boolean isDeleted = block.checkDeleted(id);
        id = block.maskID(id);

        MapGeometry result;
        int size;
        // Deleted records and unknown types are not decoded but skipped by their byte size, so the
        // block ends up at the next record in both cases.
        if (isDeleted || type == null)
        {
            // either a deleted record or type not found
            // calculate the size for this type, or get size using geometry-size array
            if (block.isNativeX())
            {
                // A known type gives its fixed native-X size; for an unknown type the raw type
                // byte indexes the header's geometry-size table instead.
                size = (type != null ? type.getNativeXSize() :
                        m_mapFile.getMapHeader().getGeometrySize(typeVal));
                // size is reported from start of geometry record, so subtract out
                // stuff that has been read
                size -= 9;
            }
            else
            {
                // Same choice for the non-native layout, using the type's ordinary size or the
                // geometry-size table.
                size = (type != null ? type.getSize() :
                        m_mapFile.getMapHeader().getGeometrySize(typeVal));
                // size is reported from start of geometry record, so subtract out
                // stuff that has been read
                size -= 5;
            }
            // Example: a non-native record whose reported size is 29 has 5 bytes already consumed,
            // so exactly 24 bytes are skipped here.
            block.skipBytes(size);
            // Unknown types are reported as deleted too: geometry, style and bounds are all null
            // and the deleted flag is true.
            result = new MapGeometry(null, null, id, null, true);
        }
        else
        {
            // Each reader consumes exactly its record's fixed fields, style fields included,
            // whether or not the record passes the filter, so the block is left at the start of
            // the following record.
            switch (type)
            {
                case TYPE_NULL:
                    // A null geometry record has nothing after its id; it yields null geometry and
                    // bounds but is not flagged deleted.
                    result = new MapGeometry(null, null, id, null);
                    break;
                case TYPE_SHORT_V3_POINT:
                    result = readShortV3Point(block, id, filterRect);
                    break;
                case TYPE_LONG_V3_POINT:
                    result = readLongV3Point(block, id, filterRect);
                    break;
                case TYPE_SHORT_LINE:
                    result = readShortLine(block, id, filterRect);
                    break;
                case TYPE_LONG_LINE:
                    result = readLongLine(block, id, filterRect);
                    break;
                case TYPE_SHORT_V2_PLINE:
                    result = readShortV2PLine(block, id, filterRect);
                    break;
                case TYPE_LONG_V2_PLINE:
                    result = readLongV2PLine(block, id, filterRect);
                    break;
                case TYPE_SHORT_ARC:
                    result = readShortArc(block, id, filterRect);
                    break;
                case TYPE_LONG_ARC:
                    result = readLongArc(block, id, filterRect);
                    break;
                case TYPE_SHORT_V410_REGION:
                    result = readShortV410Region(block, id, filterRect);
                    break;
                case TYPE_LONG_V410_REGION:
                    result = readLongV410Region(block, id, filterRect);
                    break;
                case TYPE_SHORT_TEXT:
                    result = readShortText(block, id, filterRect);
                    break;
                case TYPE_LONG_TEXT:
                    result = readLongText(block, id, filterRect);
                    break;
                case TYPE_SHORT_RECT:
                    result = readShortRect(block, id, filterRect);
                    break;
                case TYPE_LONG_RECT:
                    result = readLongRect(block, id, filterRect);
                    break;
                case TYPE_SHORT_ROUNDRECT:
                    result = readShortRoundRect(block, id, filterRect);
                    break;
                case TYPE_LONG_ROUNDRECT:
                    result = readLongRoundRect(block, id, filterRect);
                    break;
                case TYPE_SHORT_ELLIPSE:
                    result = readShortEllipse(block, id, filterRect);
                    break;
                case TYPE_LONG_ELLIPSE:
                    result = readLongEllipse(block, id, filterRect);
                    break;
                case TYPE_SHORT_V410_PLINE:
                    result = readShortV410PLine(block, id, filterRect);
                    break;
                case TYPE_LONG_V410_PLINE:
                    result = readLongV410PLine(block, id, filterRect);
                    break;
                case TYPE_SHORT_POINT:
                    result = readShortPoint(block, id, filterRect);
                    break;
                case TYPE_LONG_POINT:
                    result = readLongPoint(block, id, filterRect);
                    break;
                case TYPE_SHORT_EFFPOINT:
                    result = readShortEffPoint(block, id, filterRect);
                    break;
                case TYPE_LONG_EFFPOINT:
                    result = readLongEffPoint(block, id, filterRect);
                    break;
                case TYPE_SHORT_V780_REGION:
                    result = readShortV780Region(block, id, filterRect);
                    break;
                case TYPE_LONG_V780_REGION:
                    result = readLongV780Region(block, id, filterRect);
                    break;
                case TYPE_SHORT_V780_PLINE:
                    result = readShortV780PLine(block, id, filterRect);
                    break;
                case TYPE_LONG_V780_PLINE:
                    result = readLongV780PLine(block, id, filterRect);
                    break;
                case TYPE_SHORT_V780_MPOINT:
                    result = readShortV780MPoint(block, id, filterRect);
                    break;
                case TYPE_LONG_V780_MPOINT:
                    result = readLongV780MPoint(block, id, filterRect);
                    break;
                case TYPE_SHORT_V780_COLLECTION:
                    result = readShortV780Collection(block, id, filterRect);
                    break;
                case TYPE_LONG_V780_COLLECTION:
                    result = readLongV780Collection(block, id, filterRect);
                    break;
                case TYPE_SHORT_REGION:
                    result = readShortRegion(block, id, filterRect);
                    break;
                case TYPE_LONG_REGION:
                    result = readLongRegion(block, id, filterRect);
                    break;
                case TYPE_SHORT_PLINE:
                    result = readShortPLine(block, id, filterRect);
                    break;
                case TYPE_LONG_PLINE:
                    result = readLongPLine(block, id, filterRect);
                    break;
                case TYPE_SHORT_MPOINT:
                    result = readShortMPoint(block, id, filterRect);
                    break;
                case TYPE_LONG_MPOINT:
                    result = readLongMPoint(block, id, filterRect);
                    break;
                case TYPE_SHORT_COLLECTION:
                    // Collection records of this layout are decoded without consulting filterRect,
                    // so they always come back with a geometry.
                    result = readShortCollection(block, id);
                    break;
                case TYPE_LONG_COLLECTION:
                    result = readLongCollection(block, id);
                    break;
                default:
                    // Reached only for enum constants with no case above; a null type never gets
                    // here because the skip branch handles it.
                    throw new UnsupportedOperationException("Type not handled: " + type);
            }
        }
        return result;
    }

    private MapGeometry readShortV3Point(final MapFileBlock block,
                                         final long recordIndex,
                                         final IntRect filterBounds)
            throws IOException
    {
        // Symbol point in the short layout: the position comes first and the symbol style after
        // it. Its bounds are the degenerate rectangle at the point itself.
        DirectPosition dp = GeometryReaderUtilities.readShortDirectPosition(block);
        IntRect bounds = new IntRect(dp.getX(), dp.getY(), dp.getX(), dp.getY());
        // Records outside the filter still report their integer bounds but carry no geometry or
        // style; the style field is skipped rather than read so the block advances by the same
        // amount.
        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            skipSymbolStyle(block);
            return new MapGeometry(null, null, recordIndex, bounds);
        }
        // Converted in place only after the filter test, so rejected records never go through the
        // transform.
        m_integerToDoubleTransform.transform(dp, dp);
        IPointStyle pointStyle = readSymbolStyle(block);
        return new MapGeometry(new com.zalberio.midev.geometry.impl.Point(m_spatialInfo, dp), pointStyle,
                recordIndex, bounds);
    }

    private void skipSymbolStyle(final MapFileBlock block) throws IOException
    {
        // Advances past the symbol style without resolving it: 8 bytes for the readLong key in
        // native-X files, otherwise a single byte in place of the index readSymbolStyle reads.
        // These counts must stay in step with readSymbolStyle.
        if (m_isNativeX)
        {
            block.skipBytes(8);
        }
        else
        {
            block.skipBytes(1);
        }
    }

    private IPointStyle readSymbolStyle(final MapFileBlock block) throws IOException
    {
        IPointStyle pointStyle;
        // Native-X records store a 64-bit key that the header resolves straight to a point style;
        // other records store an index into the header's symbol table, which StyleFactory turns
        // into a point style.
        if (m_isNativeX)
        {
            pointStyle = m_mapFile.getMapHeader().getPointStyle(block.readLong());
        }
        else
        {
            Symbol symbol = m_mapFile.getMapHeader().getSymbol(block.readStyleIndex());
            pointStyle = StyleFactory.createPointStyle(symbol);
        }
        return pointStyle;
    }

    private MapGeometry readLongV3Point(final MapFileBlock block,
                                         final long recordIndex,
                                         final IntRect filterBounds)
            throws IOException
    {
        // Same as readShortV3Point except that the position is read in the long layout.
        DirectPosition dp = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = new IntRect(dp.getX(), dp.getY(), dp.getX(), dp.getY());
        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            skipSymbolStyle(block);
            return new MapGeometry(null, null, recordIndex, bounds);
        }
        m_integerToDoubleTransform.transform(dp, dp);
        IPointStyle pointStyle = readSymbolStyle(block);
        return new MapGeometry(new com.zalberio.midev.geometry.impl.Point(m_spatialInfo, dp),
                pointStyle, recordIndex, bounds);
    }

    private MapGeometry readShortLine(final MapFileBlock block,
                                      final long recordIndex,
                                      final IntRect filterBounds)
            throws IOException
    {
        // Endpoints are read in file order and the bounds are built from them as given, dp1 as the
        // first corner and dp2 as the second.
        DirectPosition dp1 = GeometryReaderUtilities.readShortDirectPosition(block);
        DirectPosition dp2 = GeometryReaderUtilities.readShortDirectPosition(block);
        IntRect bounds = new IntRect(dp1.getX(), dp1.getY(), dp2.getX(), dp2.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            // A line has only a pen index after its coordinates, so one style index is skipped.
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(dp1, dp1);
        m_integerToDoubleTransform.transform(dp2, dp2);

        // The two converted endpoints become a single two-point LineString wrapped in a
        // MultiCurve, so plain lines share the multi-curve form used for polylines.
        IDirectPositionList dpList = new XYDirectPositionArray(2);
        dpList.add(dp1);
        dpList.add(dp2);

        ILineStyle lineStyle = readLineStyle(block);
        return new MapGeometry(new com.zalberio.midev.geometry.impl.MultiCurve(m_spatialInfo,
                new LineString(m_spatialInfo, dpList)), lineStyle, recordIndex, bounds);
    }

    private ILineStyle readLineStyle(final MapFileBlock block) throws IOException
    {
        // Pen indexes are read the same way in both layouts, which is why rejected line records
        // skip with skipStyleIndex whatever m_isNativeX says.
        Pen pen = m_mapFile.getMapHeader().getPen(block.readStyleIndex());
        return StyleFactory.createLineStyle(pen);
    }

    private MapGeometry readLongLine(final MapFileBlock block,
                                      final long recordIndex,
                                      final IntRect filterBounds)
            throws IOException
    {
        // Same as readShortLine except that each endpoint is read in the long position layout.
        DirectPosition dp1 = GeometryReaderUtilities.readLongDirectPosition(block);
        DirectPosition dp2 = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = new IntRect(dp1.getX(), dp1.getY(), dp2.getX(), dp2.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(dp1, dp1);
        m_integerToDoubleTransform.transform(dp2, dp2);

        IDirectPositionList dpList = new XYDirectPositionArray(2);
        dpList.add(dp1);
        dpList.add(dp2);

        ILineStyle lineStyle = readLineStyle(block);
        return new MapGeometry(new com.zalberio.midev.geometry.impl.MultiCurve(m_spatialInfo,
                new LineString(m_spatialInfo, dpList)), lineStyle, recordIndex, bounds);
    }

    private MapGeometry readShortV2PLine(final MapFileBlock block,
                                         final long recordIndex,
                                         final IntRect filterBounds)
            throws IOException
    {
        // V2 polylines keep their coordinates in a separate block: the offset locates it and
        // numBytes gives the byte count of its coordinates.
        long dataOffset = block.readOffset();
        int numBytes = block.readInt();

        // The centroid is stored as two shorts relative to the base point read next; they are only
        // added to the base once the record has passed the filter.
        short centroidX = block.readShort();
        short centroidY = block.readShort();

        int baseX = block.readInt();
        int baseY = block.readInt();

        // Short bounds are stored relative to the same base point, which readShortBounds receives
        // so it can return absolute integer bounds.
        IntRect bounds = GeometryReaderUtilities.readShortBounds(block, baseX, baseY);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        DirectPosition centroid = new DirectPosition(centroidX + baseX, centroidY + baseY);
        m_integerToDoubleTransform.transform(centroid, centroid);

        ILineStyle lineStyle = readLineStyle(block);

        // Each short-layout point takes 4 bytes, so numBytes 40 gives 10 points; the long layout
        // divides by 8 instead.
        int numPoints = (short) (numBytes / 4);

        // The data block is read eagerly here, unlike the V410 and later polylines, whose point
        // data is handed to MapMultiCurve by offset.
        MapFileBlock dataBlock = new MapFileBlock(m_mapFile);
        dataBlock.readBlock(dataOffset);

        // Point values are relative to the record's base point, carry no Z or M values, and are
        // converted to user space inside readPoints with the transform passed in.
        IDirectPositionList dpList = GeometryReaderUtilities.readPoints(dataBlock, numPoints,
                new DirectPosition(baseX, baseY), false, false, m_integerToDoubleTransform);


        // The envelope comes from the stored integer bounds rather than from the points, and the
        // same envelope is given to both the LineString and the MapMultiCurve.
        Envelope envelope = GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform,
                m_spatialInfo );
        IMultiCurve geom = new MapMultiCurve( new LineString( m_spatialInfo, dpList, envelope ), centroid,
                envelope  );
        return new MapGeometry(geom, lineStyle, recordIndex, bounds);
    }

    private MapGeometry readLongV2PLine(final MapFileBlock block,
                                         final long recordIndex,
                                         final IntRect filterBounds)
            throws IOException
    {
        long dataOffset = block.readOffset();
        int numBytes = block.readInt();

        // Long layout: centroid and bounds are stored as full positions, so no base point is read.
        DirectPosition centroid = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = GeometryReaderUtilities.readLongBounds(block);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(centroid, centroid);

        ILineStyle lineStyle = readLineStyle(block);

        // 8 bytes per point in the long layout, e.g. numBytes 80 gives 10 points.
        int numPoints = (short) (numBytes / 8);

        MapFileBlock dataBlock = new MapFileBlock(m_mapFile);
        dataBlock.readBlock(dataOffset);

        // A null base point marks the long coordinate layout, as it does in readCentroid.
        IDirectPositionList dpList = GeometryReaderUtilities.readPoints(dataBlock, numPoints,
                null, false, false, m_integerToDoubleTransform);

        Envelope envelope = GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform,
                m_spatialInfo );
        IMultiCurve geom = new MapMultiCurve( new LineString( m_spatialInfo, dpList, envelope ), centroid,
                envelope  );
        return new MapGeometry(geom, lineStyle, recordIndex, bounds);
    }

    private MapGeometry readShortArc(final MapFileBlock block,
                                     final long recordIndex,
                                     final IntRect filterBounds)
            throws IOException
    {
        // Angles are stored in tenths of a degree, so 3500 becomes 350.0.
        double beginAngle = block.readShort() / 10d;
        double endAngle = block.readShort() / 10d;
        // The loop pushes the end angle above the begin angle: begin 350.0 and end 10.0 become
        // 350.0 and 370.0; equal angles such as 90.0 and 90.0 become 90.0 and 450.0, a full turn.
        while (endAngle <= beginAngle)
        {
            endAngle += 360d;
        }
        // ll and ur form the Rectangle given to LegacyArc; filtering uses the separately stored
        // bounds that follow.
        DirectPosition ll = GeometryReaderUtilities.readShortDirectPosition(block);
        DirectPosition ur = GeometryReaderUtilities.readShortDirectPosition(block);
        // Unlike the polyline readers, the short arc takes its bounds base point from the block
        // itself rather than from the record.
        IntRect bounds = GeometryReaderUtilities.readShortBounds(block, block.getBasePointX(),
                block.getBasePointY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(ll, ll);
        m_integerToDoubleTransform.transform(ur, ur);

        ILineStyle lineStyle = readLineStyle(block);

        // The arc keeps its angles in degrees exactly as decoded, with the end angle possibly
        // above 360.
        return new MapGeometry(new LegacyArc(new Rectangle(m_spatialInfo, ll, ur),
                new Angle(beginAngle, AngularUnit.DEGREE), new Angle(endAngle, AngularUnit.DEGREE)),
                lineStyle, recordIndex, bounds);
    }

    private MapGeometry readLongArc(final MapFileBlock block,
                                     final long recordIndex,
                                     final IntRect filterBounds)
            throws IOException
    {
        // Angles stay shorts in the long layout; only the positions and bounds are widened.
        double beginAngle = block.readShort() / 10d;
        double endAngle = block.readShort() / 10d;
        while (endAngle <= beginAngle)
        {
            endAngle += 360d;
        }
        DirectPosition ll = GeometryReaderUtilities.readLongDirectPosition(block);
        DirectPosition ur = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = GeometryReaderUtilities.readLongBounds(block);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(ll, ll);
        m_integerToDoubleTransform.transform(ur, ur);

        ILineStyle lineStyle = readLineStyle(block);

        return new MapGeometry(new LegacyArc(new Rectangle(m_spatialInfo, ll, ur),
                new Angle(beginAngle, AngularUnit.DEGREE), new Angle(endAngle, AngularUnit.DEGREE)),
                lineStyle, recordIndex, bounds);
    }

    private MapGeometry readShortV410Region(final MapFileBlock block,
                                           final long recordIndex,
                                           final IntRect filterBounds)
            throws IOException
    {
        // After the data offset, 4 bytes are skipped and the number of point lists is read as a
        // short.
        long dataOffset = block.readOffset();
        block.skipBytes(4);
        int numPointLists = block.readShort();

        short centroidX = block.readShort();
        short centroidY = block.readShort();

        int baseX = block.readInt();
        int baseY = block.readInt();

        IntRect bounds = GeometryReaderUtilities.readShortBounds(block, baseX, baseY);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex(); // border pen
            block.skipStyleIndex(); // interior brush
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        // The centroid offsets are added to the base point before conversion, e.g. base (10000,
        // 20000) with offsets (-50, 30) gives (9950, 20030) in integer space.
        DirectPosition centroid = new DirectPosition(centroidX + baseX, centroidY + baseY);
        m_integerToDoubleTransform.transform(centroid, centroid);

        // readAreaStyle consumes both style fields, matching the two indexes skipped on rejection.
        IAreaStyle areaStyle = readAreaStyle(block);

        // The rings are not read here: MapMultiPolygon receives the map file and data offset with
        // the ring count, base point, converted centroid and envelope. The two booleans after the
        // count vary by record version: true, true for V410; false, true for V780; false, false
        // for the newest region layout.
        MapMultiPolygon multiPolygon = new MapMultiPolygon(m_spatialInfo, m_mapFile, dataOffset,
                        numPointLists, true, true, new DirectPosition(baseX, baseY), centroid,
                        GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform,
                                m_spatialInfo), m_integerToDoubleTransform, false, false);

        return new MapGeometry(multiPolygon, areaStyle, recordIndex, bounds);
    }

    private MapGeometry readLongV410Region(final MapFileBlock block,
                                           final long recordIndex,
                                           final IntRect filterBounds)
            throws IOException
    {
        long dataOffset = block.readOffset();
        block.skipBytes(4);
        int numPointLists = block.readShort();

        DirectPosition centroid = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = GeometryReaderUtilities.readLongBounds(block);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex(); // border pen
            block.skipStyleIndex(); // interior brush
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(centroid, centroid);

        IAreaStyle areaStyle = readAreaStyle(block);

        // A null base point marks the long layout for the polygon data as well.
        MapMultiPolygon multiPolygon = new MapMultiPolygon(m_spatialInfo, m_mapFile, dataOffset,
                        numPointLists, true, true, null, centroid,
                        GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform,
                                m_spatialInfo), m_integerToDoubleTransform, false, false);

        return new MapGeometry(multiPolygon, areaStyle, recordIndex, bounds);
    }

    private MapGeometry readShortText(final MapFileBlock block,
                                      final long recordIndex,
                                      final IntRect filterBounds)
            throws IOException
    {
        // Short and long text records share one reader; isLong only widens the arrow point, the
        // height and the two corner positions.
        return readAnyText(block, recordIndex, filterBounds, false);
    }

    private MapGeometry readLongText(final MapFileBlock block,
                                      final long recordIndex,
                                      final IntRect filterBounds)
            throws IOException
    {
        return readAnyText(block, recordIndex, filterBounds, true);
    }

    private MapGeometry readAnyText(final MapFileBlock block,
                                    final long recordIndex,
                                    final IntRect filterBounds,
                                    final boolean isLong)
            throws IOException
    {
        // Field order matters: offset, byte length, justification word, rotation, two font-style
        // bytes, two colours, arrow point, height, font index, the two corners and finally the pen
        // index.
        long dataOffset = block.readOffset();
        TextProperties textProperties = new TextProperties();
        TextStyle textStyle = new TextStyle();
        short numBytes = block.readShort();

        // justification flags are held in the high byte
        short justificationFlag = (short) (block.readShort() >> 8);
        // The high byte packs callout, line spacing and alignment together;
        // setTextJustificationDetails unpacks it into textProperties.
        setTextJustificationDetails(justificationFlag, textProperties);

        // Rotation is stored in tenths of a degree, so 450 means 45.0 degrees.
        double rotation = block.readShort() / 10d;

        byte fontStyle1 = block.readByte();
        byte fontStyle2 = block.readByte();

        // The foreground becomes the font paint and the background the effect paint, both set in
        // setFilterEffectRendition whatever the style bits are.
        Color foreground = GeometryReaderUtilities.readColor(block);
        Color background = GeometryReaderUtilities.readColor(block);

        DirectPosition arrowPoint;
        if (isLong)
        {
            arrowPoint = GeometryReaderUtilities.readLongDirectPosition(block);
        }
        else
        {
            arrowPoint = GeometryReaderUtilities.readShortDirectPosition(block);
        }

        // The arrow point is converted before the filter test, so it is transformed even for
        // records that end up rejected.
        m_integerToDoubleTransform.transform(arrowPoint, arrowPoint);
        double height;
        if (isLong)
        {
            height = block.readInt();
        }
        else
        {
            height = block.readShort();
        }
        // Height is converted by mapping a rectangle whose only extent is the stored height and
        // keeping its height, so translation in the inverse transform has no effect; with a y
        // scale of 0.001 a stored 2000 becomes 2.0.
        DoubleRect tmp = new DoubleRect(0, 0, 0, height);
        tmp = tmp.getCopy(m_integerToDoubleTransform);
        height = tmp.height();

        // The font index comes before the corners, so it is read even for records the filter will
        // reject; only the pen index after the corners is left to skip then.
        Font font = m_mapFile.getMapHeader().getFont(block.readStyleIndex());

        DirectPosition ll, ur;
        if (isLong)
        {
            ll = GeometryReaderUtilities.readLongDirectPosition(block);
            ur = GeometryReaderUtilities.readLongDirectPosition(block);
        }
        else
        {
            ll = GeometryReaderUtilities.readShortDirectPosition(block);
            ur = GeometryReaderUtilities.readShortDirectPosition(block);
        }
        // Text bounds are the two stored corners; the arrow point does not widen them.
        IntRect bounds = new IntRect(ll.getX(), ll.getY(), ur.getX(), ur.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(ll, ll);
        m_integerToDoubleTransform.transform(ur, ur);

        Rectangle rect = new Rectangle(m_spatialInfo, ll, ur);
        // The lower-left corner is set as the rectangle's representative point.
        rect.setRepresentativePoint(ll);
        ILineStyle lineStyle = readLineStyle(block);
        // A zero length means no text data block is read and the text is empty. Otherwise the
        // bytes come from the offset via getDataBlock, which checks the block type, and are
        // decoded with the reader's char set.
        if (numBytes != 0)
        {
            MapFileBlock dataBlock = getDataBlock(dataOffset);
            byte[] strText = new byte[numBytes];
            dataBlock.readFully(strText);
            textProperties.m_text = new String(strText, m_charSet.getJavaIOEncoding());
        }
        else
        {
            textProperties.m_text = "";
        }

        // Weight starts as NORMAL so that bit 1 of the first font-style byte is the only way to
        // get BOLD.
        IFont ifont = new FontImpl();
        ifont.setFamily(font.getName());
        ifont.setFontWeight(IFont.FontWeight.NORMAL);
        // The first style byte drives shadow, decoration, italic and bold; the second drives
        // expansion, case, halo or box, plus the two colours.
        setDecorationStyleRendition((int) fontStyle1, ifont);
        setFilterEffectRendition(fontStyle2, ifont, foreground, background);

        textStyle.setFont(ifont);

        // Text records return a composite style holding both the text style and the pen's line
        // style, cast to IStyle for MapGeometry.
        ICompositeStyle legacyStyle = new CompositeStyle();
        legacyStyle.setTextStyle(textStyle);
        legacyStyle.setLineStyle(lineStyle);

        LegacyText legacyText = new LegacyText(rect, textProperties.m_text,
                new Angle(rotation, AngularUnit.DEGREE), textProperties.m_calloutType, arrowPoint);
        legacyText.setHeight(height);
        legacyText.setLineSpacing(textProperties.m_lineSpacing);
        // Justification is mapped by constant name, so each Justification value used here needs an
        // ILegacyText.Justification constant of the same name or valueOf throws
        // IllegalArgumentException.
        legacyText.setJustification(ILegacyText.Justification.valueOf(textProperties.m_justification.name()));

        return new MapGeometry(legacyText, (IStyle) legacyStyle, recordIndex, bounds);
    }

    private MapGeometry readShortRect(final MapFileBlock block,
                                      final long recordIndex,
                                      final IntRect filterBounds)
            throws IOException
    {
        DirectPosition ll = GeometryReaderUtilities.readShortDirectPosition(block);
        DirectPosition ur = GeometryReaderUtilities.readShortDirectPosition(block);
        // Rectangle bounds are exactly the two stored corners.
        IntRect bounds = new IntRect(ll.getX(), ll.getY(), ur.getX(), ur.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            // Area records end with two style indexes, pen then brush, so both are skipped.
            block.skipStyleIndex();
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(ll, ll);
        m_integerToDoubleTransform.transform(ur, ur);

        IAreaStyle areaStyle = readAreaStyle(block);

        return new MapGeometry(new Rectangle(m_spatialInfo, ll, ur), areaStyle, recordIndex, bounds);
    }

    private IAreaStyle readAreaStyle(final MapFileBlock block) throws IOException
    {
        IAreaStyle areaStyle;
        // Native-X files skip the border pen index and resolve the next index to a complete area
        // style from the header; other files combine the pen and brush entries through
        // StyleFactory. Both paths consume two style fields, matching the rejection paths of every
        // area reader.
        if (m_isNativeX)
        {
            block.skipStyleIndex(); // border pen
            areaStyle = m_mapFile.getMapHeader().getAreaStyle(block.readStyleIndex());
        }
        else
        {
            Pen pen = m_mapFile.getMapHeader().getPen(block.readStyleIndex());
            Brush brush = m_mapFile.getMapHeader().getBrush(block.readStyleIndex());
            areaStyle = StyleFactory.createAreaStyle(pen, brush);
        }
        return areaStyle;
    }

    private MapGeometry readLongRect(final MapFileBlock block,
                                      final long recordIndex,
                                      final IntRect filterBounds)
            throws IOException
    {
        // Same as readShortRect except that the corners are read in the long layout.
        DirectPosition ll = GeometryReaderUtilities.readLongDirectPosition(block);
        DirectPosition ur = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = new IntRect(ll.getX(), ll.getY(), ur.getX(), ur.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(ll, ll);
        m_integerToDoubleTransform.transform(ur, ur);

        IAreaStyle areaStyle = readAreaStyle(block);

        return new MapGeometry(new Rectangle(m_spatialInfo, ll, ur), areaStyle, recordIndex, bounds);
    }

    private MapGeometry readShortRoundRect(final MapFileBlock block,
                                           final long recordIndex,
                                           final IntRect filterBounds)
            throws IOException
    {
        // Stored radius values are halved and later scaled: a stored 100 gives 50, and with an x
        // scale of 0.01 the x radius becomes 0.5.
        double ovalRadiusX = (block.readShort()) / 2d;
        double ovalRadiusY = (block.readShort()) / 2d;
        DirectPosition ll = GeometryReaderUtilities.readShortDirectPosition(block);
        DirectPosition ur = GeometryReaderUtilities.readShortDirectPosition(block);
        IntRect bounds = new IntRect(ll.getX(), ll.getY(), ur.getX(), ur.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        // scale the radii from the integer system into user space
        ovalRadiusX *= m_integerToDoubleTransform.getScaleX();
        ovalRadiusY *= m_integerToDoubleTransform.getScaleY();


        // The corners are converted separately from the radii, which take only the scale factors
        // and not the translation.
        m_integerToDoubleTransform.transform(ll, ll);
        m_integerToDoubleTransform.transform(ur, ur);

        IAreaStyle areaStyle = readAreaStyle(block);

        // Math.abs keeps the radii positive when the inverse transform flips an axis with a
        // negative scale.
        return new MapGeometry(new LegacyRoundedRectangle(m_spatialInfo, ll, ur,
                new PaperLength(Math.abs(ovalRadiusX), PaperUnit.PIXEL),
                new PaperLength(Math.abs(ovalRadiusY), PaperUnit.PIXEL)),
                areaStyle, recordIndex, bounds);
    }

    private MapGeometry readLongRoundRect(final MapFileBlock block,
                                           final long recordIndex,
                                           final IntRect filterBounds)
            throws IOException
    {
        // The long layout reads the radii as ints instead of shorts; the rest matches
        // readShortRoundRect.
        double ovalRadiusX = block.readInt() / 2d;
        double ovalRadiusY = block.readInt() / 2d;
        DirectPosition ll = GeometryReaderUtilities.readLongDirectPosition(block);
        DirectPosition ur = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = new IntRect(ll.getX(), ll.getY(), ur.getX(), ur.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        // scale the radii from the integer system into user space
        ovalRadiusX *= m_integerToDoubleTransform.getScaleX();
        ovalRadiusY *= m_integerToDoubleTransform.getScaleY();

        m_integerToDoubleTransform.transform(ll, ll);
        m_integerToDoubleTransform.transform(ur, ur);

        IAreaStyle areaStyle = readAreaStyle(block);

        return new MapGeometry(new LegacyRoundedRectangle(m_spatialInfo, ll, ur,
                new PaperLength(Math.abs(ovalRadiusX), PaperUnit.PIXEL),
                new PaperLength(Math.abs(ovalRadiusY), PaperUnit.PIXEL)), areaStyle, recordIndex, bounds);
    }

    private MapGeometry readShortEllipse(final MapFileBlock block,
                                         final long recordIndex,
                                         final IntRect filterBounds)
            throws IOException
    {
        DirectPosition ll = GeometryReaderUtilities.readShortDirectPosition(block);
        DirectPosition ur = GeometryReaderUtilities.readShortDirectPosition(block);
        IntRect bounds = new IntRect(ll.getX(), ll.getY(), ur.getX(), ur.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(ll, ll);
        m_integerToDoubleTransform.transform(ur, ur);

        IAreaStyle areaStyle = readAreaStyle(block);

        // The ellipse is defined by the bounding Rectangle of the two converted corners.
        return new MapGeometry(new LegacyEllipse(new Rectangle(m_spatialInfo, ll, ur)), areaStyle,
                recordIndex, bounds);
    }

    private MapGeometry readLongEllipse(final MapFileBlock block,
                                         final long recordIndex,
                                         final IntRect filterBounds)
            throws IOException
    {
        DirectPosition ll = GeometryReaderUtilities.readLongDirectPosition(block);
        DirectPosition ur = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = new IntRect(ll.getX(), ll.getY(), ur.getX(), ur.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(ll, ll);
        m_integerToDoubleTransform.transform(ur, ur);

        IAreaStyle areaStyle = readAreaStyle(block);

        return new MapGeometry(new LegacyEllipse(new Rectangle(m_spatialInfo, ll, ur)), areaStyle,
                recordIndex, bounds);
    }

    private MapGeometry readShortV410PLine(final MapFileBlock block,
                                            final long recordIndex,
                                            final IntRect filterBounds)
            throws IOException
    {
        // Same fixed fields as the V410 region, but only a pen follows the bounds, so a rejection
        // skips one index.
        long dataOffset = block.readOffset();
        block.skipBytes(4);
        int numPointLists = block.readShort();

        short centroidX = block.readShort();
        short centroidY = block.readShort();

        int baseX = block.readInt();
        int baseY = block.readInt();

        IntRect bounds = GeometryReaderUtilities.readShortBounds(block, baseX, baseY);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex(); // border pen
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        DirectPosition centroid = new DirectPosition(centroidX + baseX, centroidY + baseY);
        m_integerToDoubleTransform.transform(centroid, centroid);

        ILineStyle lineStyle = readLineStyle(block);

        // As MapMultiPolygon does for regions, MapMultiCurve receives the data offset and list
        // count instead of decoded points, with the same true, true flags as the V410 region.
        MapMultiCurve multiCurve = new MapMultiCurve(m_spatialInfo, m_mapFile, dataOffset, numPointLists,
                true, true, new DirectPosition(baseX, baseY), centroid,
                GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform, m_spatialInfo),
                m_integerToDoubleTransform, false, false);

        return new MapGeometry(multiCurve, lineStyle, recordIndex, bounds);
    }

    private MapGeometry readLongV410PLine(final MapFileBlock block,
                                           final long recordIndex,
                                           final IntRect filterBounds)
            throws IOException
    {
        long dataOffset = block.readOffset();
        block.skipBytes(4);
        int numPointLists = block.readShort();

        DirectPosition centroid = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = GeometryReaderUtilities.readLongBounds(block);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex(); // border pen
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(centroid, centroid);

        ILineStyle lineStyle = readLineStyle(block);

        MapMultiCurve multiCurve = new MapMultiCurve(m_spatialInfo, m_mapFile, dataOffset, numPointLists,
                true, true, null, centroid,
                GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform, m_spatialInfo),
                m_integerToDoubleTransform, false, false);

        return new MapGeometry(multiCurve, lineStyle, recordIndex, bounds);
    }

    private MapGeometry readShortPoint(final MapFileBlock block,
                                        final long recordIndex,
                                        final IntRect filterBounds)
            throws IOException
    {
        // Font points start with the font pen, read before the position, so it is consumed even
        // when the filter rejects the record.
        FontPen fontPen = MapStyleReader.readFontPen(block);
        DirectPosition dp = GeometryReaderUtilities.readShortDirectPosition(block);
        IntRect bounds = new IntRect(dp.getX(), dp.getY(), dp.getX(), dp.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            // skipSymbolStyle fits here too, because the font index is read with the same
            // readStyleIndex call as a symbol index and native-X uses the same 64-bit key.
            skipSymbolStyle(block);
            return new MapGeometry(null, null, recordIndex, bounds);
        }
        m_integerToDoubleTransform.transform(dp, dp);

        // Same choice as readFontPointStyle: a 64-bit key in native-X files, otherwise a font
        // index combined with the font pen read above.
        IPointStyle pointStyle;
        if (m_isNativeX)
        {
            pointStyle = m_mapFile.getMapHeader().getPointStyle(block.readLong());
        }
        else
        {
            int fontIndex = block.readStyleIndex();
            Font font = m_mapFile.getMapHeader().getFont(fontIndex);
            pointStyle = StyleFactory.createPointStyle(font, fontPen);
        }
        return new MapGeometry(new com.zalberio.midev.geometry.impl.Point(m_spatialInfo, dp),
                pointStyle, recordIndex, bounds);
    }

    private MapGeometry readLongPoint(final MapFileBlock block,
                                      final long recordIndex,
                                      final IntRect filterBounds)
            throws IOException
    {
        FontPen fontPen = MapStyleReader.readFontPen(block);

        DirectPosition dp = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = new IntRect(dp.getX(), dp.getY(), dp.getX(), dp.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            skipSymbolStyle(block);
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(dp, dp);

        IPointStyle pointStyle = readFontPointStyle(block, fontPen);
        return new MapGeometry(new com.zalberio.midev.geometry.impl.Point(m_spatialInfo, dp), pointStyle,
                recordIndex, bounds);
    }

    private IPointStyle readFontPointStyle(final MapFileBlock block, final FontPen fontPen)
            throws IOException
    {
        IPointStyle pointStyle;
        // Native-X point records ignore the font pen when styling and resolve the whole point
        // style by key.
        if (m_isNativeX)
        {
            pointStyle = m_mapFile.getMapHeader().getPointStyle(block.readLong());
        }
        else
        {
            Font font = m_mapFile.getMapHeader().getFont(block.readStyleIndex());

            pointStyle = StyleFactory.createPointStyle(font, fontPen);
        }
        return pointStyle;
    }

    private MapGeometry readShortEffPoint(final MapFileBlock block,
                                          final long recordIndex,
                                          final IntRect filterBounds)
            throws IOException
    {
        // One leading byte is skipped; the next unsigned byte is the external-file style value
        // later handed to EFFSymbol and StyleFactory.
        block.skipBytes(1);
        int externalFileStyle = block.readUnsignedByte();
        DirectPosition dp = GeometryReaderUtilities.readShortDirectPosition(block);
        IntRect bounds = new IntRect(dp.getX(), dp.getY(), dp.getX(), dp.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            skipEFFStyle(block);
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(dp, dp);

        IPointStyle style = readEFFStyle(block, externalFileStyle);

        return new MapGeometry(new com.zalberio.midev.geometry.impl.Point(m_spatialInfo, dp), style,
                recordIndex, bounds);
    }

    private void skipEFFStyle(final MapFileBlock block) throws IOException
    {
        // Must match readEFFStyle: native-X has an 8-byte key plus 2 trailing bytes, other files
        // two style indexes, symbol then font, skipped as 2 bytes.
        if (m_isNativeX)
        {
            block.skipBytes(8);
            block.skipBytes(2);
        }
        else
        {
            block.skipBytes(2);
        }
    }

    private IPointStyle readEFFStyle(final MapFileBlock block, final int externalFileStyle)
            throws IOException
    {
        IPointStyle style;
        if (m_isNativeX)
        {
            // The two bytes after the key are passed over without use.
            style = m_mapFile.getMapHeader().getPointStyle(block.readLong());
            block.skipBytes(2);
        }
        else
        {
            // Other files build the style from two tables: colour and point size from the symbol
            // entry, name from the font entry.
            Symbol symbol = m_mapFile.getMapHeader().getSymbol(block.readStyleIndex());
            Font font = m_mapFile.getMapHeader().getFont(block.readStyleIndex());

            EFFSymbol bitmapSymbol = new EFFSymbol(font.getName(), symbol.getColor(),
                    symbol.getPointSize(), externalFileStyle);
            style = StyleFactory.createPointStyle(bitmapSymbol, externalFileStyle);
        }
        return style;
    }

    private MapGeometry readLongEffPoint(final MapFileBlock block,
                                          final long recordIndex,
                                          final IntRect filterBounds)
            throws IOException
    {
        block.skipBytes(1);
        int externalFileStyle = block.readUnsignedByte();
        // Same as readShortEffPoint except that the position is read in the long layout.
        DirectPosition dp = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = new IntRect(dp.getX(), dp.getY(), dp.getX(), dp.getY());

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            skipEFFStyle(block);
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(dp, dp);

        IPointStyle style = readEFFStyle(block, externalFileStyle);

        return new MapGeometry(new com.zalberio.midev.geometry.impl.Point(m_spatialInfo, dp), style,
                recordIndex, bounds);
    }

    private MapGeometry readShortV780Region(final MapFileBlock block,
                                            final long recordIndex,
                                            final IntRect filterBounds)
            throws IOException
    {
        long dataOffset = block.readOffset();
        // Laid out as the V410 region; the only difference below is the first boolean passed to
        // MapMultiPolygon.
        block.skipBytes(4);
        int numPointLists = block.readShort();

        short centroidX = block.readShort();
        short centroidY = block.readShort();

        int baseX = block.readInt();
        int baseY = block.readInt();

        IntRect bounds = GeometryReaderUtilities.readShortBounds(block, baseX, baseY);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex(); // border pen
            block.skipStyleIndex(); // interior brush
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        DirectPosition centroid = new DirectPosition(centroidX + baseX, centroidY + baseY);
        m_integerToDoubleTransform.transform(centroid, centroid);

        IAreaStyle areaStyle = readAreaStyle(block);

        MapMultiPolygon multiPolygon = new MapMultiPolygon(m_spatialInfo, m_mapFile, dataOffset,
                        numPointLists, false, true, new DirectPosition(baseX, baseY), centroid,
                        GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform,
                                m_spatialInfo), m_integerToDoubleTransform, false, false);

        return new MapGeometry(multiPolygon, areaStyle, recordIndex, bounds);
    }

    private MapGeometry readLongV780Region(final MapFileBlock block,
                                            final long recordIndex,
                                            final IntRect filterBounds)
            throws IOException
    {
        long dataOffset = block.readOffset();
        block.skipBytes(4);
        // The point-list count is still a short in V780 records; the newest layouts read it as an
        // int.
        int numPointLists = block.readShort();

        DirectPosition centroid = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = GeometryReaderUtilities.readLongBounds(block);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex(); // border pen
            block.skipStyleIndex(); // interior brush
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(centroid, centroid);

        IAreaStyle areaStyle = readAreaStyle(block);

        MapMultiPolygon multiPolygon = new MapMultiPolygon(m_spatialInfo, m_mapFile, dataOffset,
                        numPointLists, false, true, null, centroid,
                        GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform,
                                m_spatialInfo), m_integerToDoubleTransform, false, false);

        return new MapGeometry(multiPolygon, areaStyle, recordIndex, bounds);

    }

    private MapGeometry readShortV780PLine(final MapFileBlock block,
                                            final long recordIndex,
                                            final IntRect filterBounds)
            throws IOException
    {
        long dataOffset = block.readOffset();
        // Same fixed fields as the V410 polyline; only the first boolean passed to MapMultiCurve
        // differs.
        block.skipBytes(4);

        int numPointLists = block.readShort();

        short centroidX = block.readShort();
        short centroidY = block.readShort();

        int baseX = block.readInt();
        int baseY = block.readInt();

        IntRect bounds = GeometryReaderUtilities.readShortBounds(block, baseX, baseY);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        DirectPosition centroid = new DirectPosition(centroidX + baseX, centroidY + baseY);
        m_integerToDoubleTransform.transform(centroid, centroid);

        ILineStyle lineStyle = readLineStyle(block);

        MapMultiCurve multiCurve = new MapMultiCurve(m_spatialInfo, m_mapFile, dataOffset, numPointLists,
                false, true, new DirectPosition(baseX, baseY), centroid,
                GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform, m_spatialInfo),
                m_integerToDoubleTransform, false, false);

        return new MapGeometry(multiCurve, lineStyle, recordIndex, bounds);
    }

    private MapGeometry readLongV780PLine(final MapFileBlock block,
                                           final long recordIndex,
                                           final IntRect filterBounds)
            throws IOException
    {
        long dataOffset = block.readOffset();
        block.skipBytes(4);

        int numPointLists = block.readShort();

        DirectPosition centroid = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = GeometryReaderUtilities.readLongBounds(block);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(centroid, centroid);

        ILineStyle lineStyle = readLineStyle(block);

        MapMultiCurve multiCurve = new MapMultiCurve(m_spatialInfo, m_mapFile, dataOffset, numPointLists,
                false, true, null, centroid,
                GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform, m_spatialInfo),
                m_integerToDoubleTransform, false, false);

        return new MapGeometry(multiCurve, lineStyle, recordIndex, bounds);
    }

    private MapGeometry readShortV780MPoint(final MapFileBlock block,
                                            final long recordIndex,
                                            final IntRect filterBounds)
            throws IOException
    {
        long dataOffset = block.readOffset();
        int numPoints = block.readInt();
        // The style sits between the point count and the centroid, so it is read before the filter
        // test can reject the record; after the bounds no fixed fields remain, which is why the
        // rejection below skips nothing.
        IStyle style = readMPointStyle(block);

        short centroidX = block.readShort();
        short centroidY = block.readShort();

        int baseX = block.readInt();
        int baseY = block.readInt();

        IntRect bounds = GeometryReaderUtilities.readShortBounds(block, baseX, baseY);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        DirectPosition centroid = new DirectPosition(centroidX + baseX, centroidY + baseY);
        m_integerToDoubleTransform.transform(centroid, centroid);

        MapFileBlock dataBlock = new MapFileBlock(m_mapFile);
        dataBlock.readBlock(dataOffset);

        // Points are read eagerly from the data block as values relative to the base point,
        // without Z or M.
        IDirectPositionList dpList = GeometryReaderUtilities.readPoints(dataBlock, numPoints,
                new DirectPosition(baseX, baseY), false, false, m_integerToDoubleTransform);

        return new MapGeometry(new com.zalberio.midev.geometry.impl.MultiPoint(m_spatialInfo, dpList),
                style, recordIndex, bounds);
    }

    private MapGeometry readLongV780MPoint(final MapFileBlock block,
                                            final long recordIndex,
                                            final IntRect filterBounds)
            throws IOException
    {
        long dataOffset = block.readOffset();
        int numPoints = block.readInt();
        IStyle style = readMPointStyle(block);

        DirectPosition centroid = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = GeometryReaderUtilities.readLongBounds(block);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(centroid, centroid);

        MapFileBlock dataBlock = new MapFileBlock(m_mapFile);
        dataBlock.readBlock(dataOffset);

        // A null base point here means the long layout with full coordinates.
        IDirectPositionList dpList = GeometryReaderUtilities.readPoints(dataBlock, numPoints, null,
                false, false, m_integerToDoubleTransform);

        return new MapGeometry(new com.zalberio.midev.geometry.impl.MultiPoint(m_spatialInfo, dpList),
                style, recordIndex, bounds);
    }

    private MapGeometry readShortV780Collection(final MapFileBlock block,
                                                final long recordIndex,
                                                final IntRect filterBounds)
            throws IOException
    {
        // Collection header: data offset, total point count, 8 skipped bytes, then the region and
        // polyline part counts as unsigned shorts in this version.
        long dataOffset = block.readOffset();
        int numPoints = block.readInt();
        block.skipBytes(8);

        int numRegionLines = block.readUnsignedShort();
        int numPolylineLines = block.readUnsignedShort();

        // The composite style precedes the base point and bounds, so it is always read; a rejected
        // record therefore returns with nothing left to skip.
        CompositeStyle compositeStyle = readCollectionCompositeStyle(block);

        // shared coordinate system info
        int baseX = block.readInt();
        int baseY = block.readInt();

        IntRect bounds = GeometryReaderUtilities.readShortBounds(block, baseX, baseY);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        DirectPosition basePoint = new DirectPosition(baseX, baseY);

        // All three parts are decoded eagerly from the data block by readMultiFeatureGeometry
        // relative to this base point, with shortWithin true so no per-part counts are expected.
        IMultiFeatureGeometry mfg = readMultiFeatureGeometry(m_mapFile, dataOffset, numPoints,
                numRegionLines, numPolylineLines, false, true, basePoint,
                m_integerToDoubleTransform, false, false);

        return new MapGeometry(mfg, compositeStyle, recordIndex, bounds);
    }

    private CompositeStyle readCollectionCompositeStyle(final MapFileBlock block) throws IOException
    {
        // The point style uses the multipoint layout of readMPointStyle and comes first; region
        // pen, polyline pen and brush follow it.
        IPointStyle pointStyle = readMPointStyle(block);
        ILineStyle lineStyle;
        IAreaStyle areaStyle;
        // Native-X skips the region pen, builds the line style from the polyline pen and takes the
        // area style from the header by the third index; other files combine region pen and brush
        // into the area style.
        if (m_isNativeX)
        {
            block.skipStyleIndex();
            Pen polylinePen = m_mapFile.getMapHeader().getPen(block.readStyleIndex());
            lineStyle = StyleFactory.createLineStyle(polylinePen);
            areaStyle = m_mapFile.getMapHeader().getAreaStyle(block.readStyleIndex());
        }
        else
        {
            Pen regionPen = m_mapFile.getMapHeader().getPen(block.readStyleIndex());
            Pen polylinePen = m_mapFile.getMapHeader().getPen(block.readStyleIndex());
            lineStyle = StyleFactory.createLineStyle(polylinePen);
            Brush brush = m_mapFile.getMapHeader().getBrush(block.readStyleIndex());
            areaStyle = StyleFactory.createAreaStyle(regionPen, brush);
        }

        // One composite style covers the whole collection, with its point, line and area members
        // applying to the matching part kinds.
        CompositeStyle compositeStyle = new CompositeStyle();
        compositeStyle.setPointStyle(pointStyle);
        compositeStyle.setLineStyle(lineStyle);
        compositeStyle.setAreaStyle(areaStyle);

        return compositeStyle;
    }

    private MapGeometry readLongV780Collection(final MapFileBlock block,
                                                final long recordIndex,
                                                final IntRect filterBounds)
            throws IOException
    {
        long dataOffset = block.readOffset();
        int numPoints = block.readInt();
        block.skipBytes(8);

        int numRegionLines = block.readUnsignedShort();
        int numPolylineLines = block.readUnsignedShort();

        CompositeStyle compositeStyle = readCollectionCompositeStyle(block);

        // Bounds are read in the long layout, with no base point before them.
        IntRect bounds = GeometryReaderUtilities.readLongBounds(block);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        DirectPosition centroid = new DirectPosition((bounds.xmax + bounds.xmin) / 2.0,
                (bounds.ymax + bounds.ymin) / 2.0);
        m_integerToDoubleTransform.transform(centroid, centroid);

        // A null base point selects long centroids and 16-byte bounds fields inside
        // readMultiFeatureGeometry.
        IMultiFeatureGeometry mfg = readMultiFeatureGeometry(m_mapFile, dataOffset, numPoints,
                numRegionLines, numPolylineLines, false, true, null,
                m_integerToDoubleTransform, false, false);

        return new MapGeometry(mfg, compositeStyle, recordIndex, bounds);
    }

    private MapGeometry readLongRegion(final MapFileBlock block,
                                        final long recordIndex,
                                        final IntRect filterBounds)
            throws IOException
    {
        // Newest region layout: the point-list count is an int, followed by a Z/M flag byte and 32
        // skipped bytes before the centroid.
        long dataOffset = block.readOffset();
        block.skipBytes(4);
        int numPointLists = block.readInt();
        // Bit 0 of the flag byte means Z values are present and bit 1 means M values: flag 3 sets
        // both, flag 2 only M, 0 neither.
        BitSet zmFlag = BitSet.valueOf(new long[] {block.readUnsignedByte()});
        boolean hasZ = zmFlag.get(0);
        boolean hasM = zmFlag.get(1);
        block.skipBytes(32);

        DirectPosition centroid = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = GeometryReaderUtilities.readLongBounds(block);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex(); // border pen
            block.skipStyleIndex(); // interior brush
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(centroid, centroid);

        IAreaStyle areaStyle = readAreaStyle(block);

        // The Z and M flags reach MapMultiPolygon, and both booleans after the count are false for
        // this layout.
        MapMultiPolygon multiPolygon = new MapMultiPolygon(m_spatialInfo, m_mapFile, dataOffset,
                        numPointLists, false, false, null, centroid,
                        GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform,
                                m_spatialInfo), m_integerToDoubleTransform, hasZ, hasM);

        return new MapGeometry(multiPolygon, areaStyle, recordIndex, bounds);
    }

    private MapGeometry readShortRegion(final MapFileBlock block,
                                       final long recordIndex,
                                       final IntRect filterBounds) throws IOException
    {
        // Short variant of readLongRegion: after the same count, flag byte and 32 skipped bytes
        // come a short centroid and an int base point.
        long dataOffset = block.readOffset();
        block.skipBytes(4);
        int numPointLists = block.readInt();
        BitSet zmFlag = BitSet.valueOf(new long[] {block.readUnsignedByte()});
        boolean hasZ = zmFlag.get(0);
        boolean hasM = zmFlag.get(1);
        block.skipBytes(32);

        short centroidX = block.readShort();
        short centroidY = block.readShort();

        int baseX = block.readInt();
        int baseY = block.readInt();

        IntRect bounds = GeometryReaderUtilities.readShortBounds(block, baseX, baseY);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex(); // border pen
            block.skipStyleIndex(); // interior brush
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        DirectPosition centroid = new DirectPosition(centroidX + baseX, centroidY + baseY);
        m_integerToDoubleTransform.transform(centroid, centroid);

        IAreaStyle areaStyle = readAreaStyle(block);

        MapMultiPolygon multiPolygon = new MapMultiPolygon(m_spatialInfo, m_mapFile, dataOffset,
                numPointLists, false, false, new DirectPosition(baseX, baseY), centroid,
                GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform, m_spatialInfo),
                m_integerToDoubleTransform, hasZ, hasM);

        return new MapGeometry(multiPolygon, areaStyle, recordIndex, bounds);
    }

    private MapGeometry readShortPLine(final MapFileBlock block,
                                        final long recordIndex,
                                        final IntRect filterBounds)
            throws IOException
    {
        // Same fixed fields as readShortRegion, but only a pen follows the bounds, so a rejection
        // skips one index.
        long dataOffset = block.readOffset();
        block.skipBytes(4);
        int numPointLists = block.readInt();
        BitSet zmFlag = BitSet.valueOf(new long[] {block.readUnsignedByte()});
        boolean hasZ = zmFlag.get(0);
        boolean hasM = zmFlag.get(1);
        block.skipBytes(32);

        short centroidX = block.readShort();
        short centroidY = block.readShort();

        int baseX = block.readInt();
        int baseY = block.readInt();

        IntRect bounds = GeometryReaderUtilities.readShortBounds(block, baseX, baseY);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        DirectPosition centroid = new DirectPosition(centroidX + baseX, centroidY + baseY);
        m_integerToDoubleTransform.transform(centroid, centroid);

        ILineStyle lineStyle = readLineStyle(block);

        MapMultiCurve multiCurve = new MapMultiCurve(m_spatialInfo, m_mapFile, dataOffset, numPointLists,
                false, false, new DirectPosition(baseX, baseY), centroid,
                GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform, m_spatialInfo),
                m_integerToDoubleTransform, hasZ, hasM);

        return new MapGeometry(multiCurve, lineStyle, recordIndex, bounds);
    }

    private MapGeometry readLongPLine(final MapFileBlock block,
                                        final long recordIndex,
                                        final IntRect filterBounds) throws IOException
    {
        long dataOffset = block.readOffset();
        block.skipBytes(4);

        // Same fixed fields as readLongRegion, with a single pen index after the bounds.
        int numPointLists = block.readInt();
        BitSet zmFlag = BitSet.valueOf(new long[] {block.readUnsignedByte()});
        boolean hasZ = zmFlag.get(0);
        boolean hasM = zmFlag.get(1);
        block.skipBytes(32);

        DirectPosition centroid = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = GeometryReaderUtilities.readLongBounds(block);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            block.skipStyleIndex();  // pen
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(centroid, centroid);

        ILineStyle lineStyle = readLineStyle(block);

        MapMultiCurve multiCurve = new MapMultiCurve(m_spatialInfo, m_mapFile, dataOffset, numPointLists, false,
                false, null, centroid,
                GeometryReaderUtilities.toEnvelope(bounds, m_integerToDoubleTransform,
                        m_spatialInfo), m_integerToDoubleTransform, hasZ, hasM);

        return new MapGeometry(multiCurve, lineStyle, recordIndex, bounds);

    }

    private MapGeometry readShortMPoint(final MapFileBlock block,
                                       final long recordIndex,
                                       final IntRect filterBounds) throws IOException
    {
        // Newest multipoint layout: count as int, Z/M flag byte, 32 skipped bytes, then the style,
        // centroid, base point and bounds.
        long dataOffset = block.readOffset();
        int numPoints = block.readInt();
        BitSet zmFlag = BitSet.valueOf(new long[] {block.readUnsignedByte()});
        boolean hasZ = zmFlag.get(0);
        boolean hasM = zmFlag.get(1);
        block.skipBytes(32);

        IStyle style = readMPointStyle(block);

        short centroidX = block.readShort();
        short centroidY = block.readShort();

        int baseX = block.readInt();
        int baseY = block.readInt();

        IntRect bounds = GeometryReaderUtilities.readShortBounds(block, baseX, baseY);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        DirectPosition centroid = new DirectPosition(centroidX + baseX, centroidY + baseY);
        m_integerToDoubleTransform.transform(centroid, centroid);

        MapFileBlock dataBlock = new MapFileBlock(m_mapFile);
        dataBlock.readBlock(dataOffset);

        // Unlike the V780 multipoint, the decoded Z and M flags are passed on to readPoints.
        IDirectPositionList dpList = GeometryReaderUtilities.readPoints(dataBlock, numPoints,
                new DirectPosition(baseX, baseY), hasZ, hasM, m_integerToDoubleTransform);

        return new MapGeometry(new com.zalberio.midev.geometry.impl.MultiPoint(m_spatialInfo, dpList),
                style, recordIndex, bounds);
    }

    private MapGeometry readLongMPoint(final MapFileBlock block,
                                        final long recordIndex,
                                        final IntRect filterBounds) throws IOException
    {
        // Same as readShortMPoint except that centroid and bounds are long and readPoints gets no
        // base point.
        long dataOffset = block.readOffset();
        int numPoints = block.readInt();
        BitSet zmFlag = BitSet.valueOf(new long[] {block.readUnsignedByte()});
        boolean hasZ = zmFlag.get(0);
        boolean hasM = zmFlag.get(1);
        block.skipBytes(32);

        IStyle style = readMPointStyle(block);

        DirectPosition centroid = GeometryReaderUtilities.readLongDirectPosition(block);
        IntRect bounds = GeometryReaderUtilities.readLongBounds(block);

        if (filterBounds != null && !filterBounds.intersects(bounds))
        {
            return new MapGeometry(null, null, recordIndex, bounds);
        }

        m_integerToDoubleTransform.transform(centroid, centroid);

        MapFileBlock dataBlock = new MapFileBlock(m_mapFile);
        dataBlock.readBlock(dataOffset);

        IDirectPositionList dpList = GeometryReaderUtilities.readPoints(dataBlock, numPoints, null,
                hasZ, hasM, m_integerToDoubleTransform);

        return new MapGeometry(new com.zalberio.midev.geometry.impl.MultiPoint(m_spatialInfo, dpList),
                style, recordIndex, bounds);
    }

    private MapGeometry readShortCollection(final MapFileBlock block, final long recordIndex)
            throws IOException
    {
        // Newest collection layout: part counts are ints, followed by the Z/M flag byte; there is
        // no filter parameter, so the record is always decoded in full.
        long dataOffset = block.readOffset();
        int numPoints = block.readInt();
        block.skipBytes(8);

        int numRegionLines = block.readInt();
        int numPolylineLines = block.readInt();

        BitSet zmFlag = BitSet.valueOf(new long[] {block.readUnsignedByte()});
        boolean hasZ = zmFlag.get(0);
        boolean hasM = zmFlag.get(1);

        CompositeStyle compositeStyle = readCollectionCompositeStyle(block);

        // shared coordinate system info
        int baseX = block.readInt();
        int baseY = block.readInt();

        // Bounds are still read so the result can report them and so the block moves past them.
        IntRect bounds = GeometryReaderUtilities.readShortBounds(block, baseX, baseY);

        DirectPosition basePoint = new DirectPosition(baseX, baseY);

        // Both booleans are false for this layout and the Z/M flags are forwarded to every part.
        IMultiFeatureGeometry mfg = readMultiFeatureGeometry(m_mapFile, dataOffset, numPoints,
                numRegionLines, numPolylineLines, false, false, basePoint,
                m_integerToDoubleTransform, hasZ, hasM);
        return new MapGeometry(mfg, compositeStyle, recordIndex, bounds);
    }

    private MapGeometry readLongCollection(final MapFileBlock block, final long recordIndex)
            throws IOException
    {
        long dataOffset = block.readOffset();
        int numPoints = block.readInt();
        block.skipBytes(8);

        // Same as readShortCollection except that the bounds are long and no base point is read.
        int numRegionLines = block.readInt();
        int numPolylineLines = block.readInt();

        BitSet zmFlag = BitSet.valueOf(new long[] {block.readUnsignedByte()});
        boolean hasZ = zmFlag.get(0);
        boolean hasM = zmFlag.get(1);

        CompositeStyle compositeStyle = readCollectionCompositeStyle(block);

        IntRect bounds = GeometryReaderUtilities.readLongBounds(block);

        DirectPosition centroid = new DirectPosition((bounds.xmax + bounds.xmin) / 2.0,
                (bounds.ymax + bounds.ymin) / 2.0);
        m_integerToDoubleTransform.transform(centroid, centroid);

        IMultiFeatureGeometry mfg = readMultiFeatureGeometry(m_mapFile, dataOffset, numPoints,
                numRegionLines, numPolylineLines, false, false, null,
                m_integerToDoubleTransform, hasZ, hasM);
        return new MapGeometry(mfg, compositeStyle, recordIndex, bounds);
    }

    /**
     * Grabs a block at that data offset supplied and makes sure that is is the right type
     * @param dataOffset The data offset.
     * @return A data block.
     * @throws IOException If there is a problem reading the file.
     */
    private MapFileBlock getDataBlock(final long dataOffset) throws IOException
    {
        MapFileBlock dataBlock = new MapFileBlock(m_mapFile);
        dataBlock.readBlock(dataOffset);
        // Only readAnyText uses this type check; the other readers in this class create and read
        // MapFileBlock instances directly.
        if (dataBlock.getType() != MapBlockType.DATA) throw new IllegalStateException("Invalid data block");
        return dataBlock;
    }

    /**
     * Returns a point style based on the symbol type and the supplied concrete style
     * details.
     * @param symbolType The symbol type to apply.
     * @param symbol The symbol used to style the point using pixel symbols.
     * @param fontPen The pen for the point when using font symbols.
     * @param font The font to use for the point when using font symbols.
     * @return The point style for the passed in details.
     */
    private static IPointStyle createMPointStyle(final SymbolType symbolType, final Symbol symbol,
                                                 final FontPen fontPen, final Font font)
    {
        IPointStyle style;
        // VECTOR uses only the symbol and FONT only the font with its pen; any other symbol type
        // raises IllegalArgumentException after both lookups were already made by the caller.
        switch (symbolType)
        {
            case VECTOR:
                style = StyleFactory.createPointStyle(symbol);
                break;
            case FONT:
                style = StyleFactory.createPointStyle(font, fontPen);
                break;
            default:
                throw new IllegalArgumentException("Invalid symbol type: " + symbolType);
        }
        return style;
    }

    /**
     * Reads the MPoint style information for the multi-point records.
     * @param block The current block we are reading from.
     * @return The point style for the multipoint.
     * @throws IOException If there is an issue reading from the file.
     */
    private IPointStyle readMPointStyle(final MapFileBlock block) throws IOException
    {
        // this code to read the initial multi-point geometry information is similar to the point
        // reading code except that additional fields are added after the font details.
        SymbolType symbolType;
        FontPen fontPen;
        Font font;
        Symbol symbol;
        // Native-X multipoint style: 15 bytes skipped, a 64-bit point-style key, then 2 more
        // bytes, 25 bytes in all.
        if (m_isNativeX)
        {
            block.skipBytes(15);
            IPointStyle pointStyle = m_mapFile.getMapHeader().getPointStyle(block.readLong());
            block.skipBytes(2);
            return pointStyle;
        }
        // Other files: a symbol type byte, then the font pen or 12 skipped bytes in its place, two
        // ignored bytes, and single-byte symbol and font indexes.
        symbolType = SymbolType.parse(block.readUnsignedByte());
        if (symbolType == SymbolType.FONT)
        {
            fontPen = MapStyleReader.readFontPen(block);
        }
        else
        {
            // The 12 skipped bytes stand where readFontPen would read, so both branches reach the
            // same position only if that read also takes 12 bytes.
            block.skipBytes(12);
            fontPen = null;
        }
        block.readUnsignedByte(); //ignore color properties
        block.readUnsignedByte(); //ignore symbol border
        // The symbol and the font are both looked up whatever the type; createMPointStyle picks
        // the one that matters.
        symbol = m_mapFile.getMapHeader().getSymbol(block.readUnsignedByte());
        font = m_mapFile.getMapHeader().getFont(block.readUnsignedByte());
        return createMPointStyle(symbolType, symbol, fontPen, font);
    }

    private IMultiFeatureGeometry readMultiFeatureGeometry(final MapFile mapFile,
                                                           final long position,
                                                           final int numPoints,
                                                           final int numRegionLines,
                                                           final int numPolylineLines,
                                                           final boolean shortNumPoints,
                                                           final boolean shortWithin,
                                                           final DirectPosition basePoint,
                                                           final AffineTransform integerToDoubleTransform,
                                                           final boolean hasZ,
                                                           final boolean hasM)
            throws IOException
    {
        // The whole collection is read from the one data block at position, in a fixed order:
        // region part, polyline part, point part. Each present part begins with an optional count,
        // a centroid and a bounds field, followed by its data.
        MapFileBlock block = new MapFileBlock(mapFile);
        block.readBlock(position);

        DirectPosition representativePoint = null;
        int numCurveSegments;
        // The bounds fields are skipped as 8 bytes when a base point exists and 16 bytes in the
        // long layout.
        int boundsByteSize = 8;
        if (basePoint == null)
        {
            boundsByteSize = 16;
        }

        // read the region information
        List<MultiPolygon> polygonList;
        if (numRegionLines != 0)
        {
            // When shortWithin is false each part starts with an int count that must equal the
            // header's count, otherwise IllegalStateException is thrown; with shortWithin true no
            // such count is read.
            if (!shortWithin)
            {
                numCurveSegments = block.readInt();
                if (numCurveSegments != numRegionLines)
                {
                    throw new IllegalStateException("Number of region lines doesn't match.");
                }
            }
            // The first part present supplies the representative point: the region centroid if
            // there are region lines, else the polyline centroid, else the point-part centroid.
            DirectPosition centroid = readCentroid(basePoint, block);
            // The centroid is converted in place and the returned position is kept as the
            // representative point.
            representativePoint = integerToDoubleTransform.transform(centroid, centroid);
            // skip the bounds information for now
            block.skipBytes(boundsByteSize);
            // All region rings are gathered into one MultiPolygon, so this list holds a single
            // element.
            polygonList = Collections.singletonList(new MultiPolygon(m_spatialInfo,
                    MapMultiPolygon.readPolygons(m_spatialInfo, block, numRegionLines, shortNumPoints,
                            shortWithin, basePoint, integerToDoubleTransform, hasZ, hasM)));
        }
        else
        {
            polygonList = Collections.emptyList();
        }

        // read the polyline information
        List<MultiCurve> curveList;
        if (numPolylineLines != 0)
        {
            if (!shortWithin)
            {
                numCurveSegments = block.readInt();
                if (numCurveSegments != numPolylineLines)
                {
                    throw new IllegalStateException("Number of polyline lines doesn't match.");
                }
            }
            DirectPosition centroid = readCentroid(basePoint, block);
            // skip the bounds information for now
            block.skipBytes(boundsByteSize);
            // The polyline centroid is read even when a region already supplied the representative
            // point, so the block position stays correct.
            if (representativePoint == null)
            {
                representativePoint = integerToDoubleTransform.transform(centroid, centroid);
            }
            curveList = Collections.singletonList(new MultiCurve(m_spatialInfo,
                    MapMultiCurve.readCurves(m_spatialInfo, block, numPolylineLines, shortNumPoints,
                            shortWithin, basePoint, integerToDoubleTransform, hasZ, hasM)));
        }
        else
        {
            curveList = Collections.emptyList();
        }

        // read the multipoint information
        List<MultiPoint> multiPointList;
        if (numPoints != 0)
        {
            DirectPosition centroid = readCentroid(basePoint, block);
            // Same rule as for polylines: the centroid is always read, and converted only when no
            // earlier part set the representative point.
            if (representativePoint == null)
            {
                representativePoint = integerToDoubleTransform.transform(centroid, centroid);
            }

            // skip the bounds information for now
            block.skipBytes(boundsByteSize);

            multiPointList = Collections.singletonList(new MultiPoint(m_spatialInfo,
                    GeometryReaderUtilities.readPoints(block, numPoints, basePoint, hasZ, hasM,
                            integerToDoubleTransform)));
        }
        else
        {
            multiPointList = Collections.emptyList();
        }

        // now the entire collection as a multi-geometry
        return new MapMultiFeatureGeometry(new com.zalberio.midev.geometry.impl.MultiFeatureGeometry(
                m_spatialInfo, Collections.emptyList(), multiPointList, curveList,
                polygonList), representativePoint);
    }

    private DirectPosition readCentroid(final DirectPosition basePoint, final MapFileBlock block)
            throws IOException
    {
        // A null base point means a full long position; otherwise two shorts are added to the
        // base.
        if (basePoint == null)
        {
            return GeometryReaderUtilities.readLongDirectPosition(block);
        }
        // Java evaluates arguments left to right, so the x offset is read before the y offset.
        // Example: base (1000, 2000) with stored shorts -5 and 7 gives (995, 2007).
        return new DirectPosition(basePoint.getX() + block.readShort(),
                basePoint.getY() + block.readShort());
    }

    private void setTextJustificationDetails(short justificationFlag,
                                                             final TextProperties textProperties)
    {
        // simple or arrow callout
        if (justificationFlag >= TextStyleMaskConstants.ARROW_LINE)
        {
            // Each group is tested from its largest constant down; a match is subtracted so the
            // remainder can be tested against the next group's constants. If neither callout
            // constant is reached, the callout stays NONE from TextProperties.
            textProperties.m_calloutType = ILegacyText.TextCalloutType.ARROW;
            justificationFlag -= TextStyleMaskConstants.ARROW_LINE;
        }
        else if (justificationFlag >= TextStyleMaskConstants.SIMPLE_LINE)
        {
            textProperties.m_calloutType = ILegacyText.TextCalloutType.SIMPLE;
            justificationFlag -= TextStyleMaskConstants.SIMPLE_LINE;
        }

        // line spacing
        if (justificationFlag >= TextStyleMaskConstants.LINE_SPACE_20)
        {
            // Spacing falls back to single when neither spacing constant is reached.
            textProperties.m_lineSpacing = DOUBLE_LINE_SPACE_20;
            justificationFlag -= TextStyleMaskConstants.LINE_SPACE_20;
        }
        else if (justificationFlag >= TextStyleMaskConstants.LINE_SPACE_15)
        {
            textProperties.m_lineSpacing = MEDIUM_LINE_SPACE_15;
            justificationFlag -= TextStyleMaskConstants.LINE_SPACE_15;
        }
        else
        {
            textProperties.m_lineSpacing = SINGLE_LINE_SPACE_10;
        }

        // justification
        if (justificationFlag >= TextStyleMaskConstants.ALIGNED_RIGHT)
        {
            // Alignment falls back to LEFT when neither alignment constant remains in the flag.
            textProperties.m_justification = Justification.RIGHT;
            justificationFlag -= TextStyleMaskConstants.ALIGNED_RIGHT;
        }
        else if (justificationFlag >= TextStyleMaskConstants.ALIGNED_CENTER)
        {
            textProperties.m_justification = Justification.CENTER;
            justificationFlag -= TextStyleMaskConstants.ALIGNED_CENTER;
        }
        else
        {
            textProperties.m_justification = Justification.LEFT;
            // nothing further to subtract here
        }
    }

    private void setDecorationStyleRendition(int fontStyle, final IFont font)
    {
        // now interpret font style 1 - bits 32, 8, 4, 2, 1
        if (fontStyle >= 32)
        {
            // Bits are peeled off from the highest handled value down. Example: 37 = 32 + 4 + 1
            // gives a shadow, underline and bold; 2 alone gives italic only.
            fontStyle -= 32;
            font.setShadow(true);
        }

        if (fontStyle >= 8)
        {
            // The font holds one decoration value, set once per matching bit, so with 12 = 8 + 4
            // the later UNDERLINE is the value left on the font.
            font.setTextDecoration(IFont.TextDecoration.STRIKEOUT);
            fontStyle -= 8;
        }

        if (fontStyle >= 4)
        {
            font.setTextDecoration(IFont.TextDecoration.UNDERLINE);
            fontStyle -= 4;
        }

        if (fontStyle >= 2)
        {
            font.setFontFaceStyle(IFont.FontFaceStyle.ITALIC);
            fontStyle -= 2;
        }

        if (fontStyle >= 1)
        {
            font.setFontWeight(IFont.FontWeight.BOLD);
            // no change to style byte because 1 is last bit
        }
    }

    private void setFilterEffectRendition(int fontStyle, final IFont fontEx,
                                          final Color foreground, final Color background)
    {
        // interpret font style 2 - first four bits 8,4,2,1
        if (fontStyle >= 8)
        {
            // Same subtraction scheme on the second style byte. Example: 6 = 4 + 2 gives upper
            // case and a halo; 3 sets halo and then box, leaving BOX as the text effect.
            fontEx.setExpanded(true);
            fontStyle -= 8;
        }

        if (fontStyle >= 4)
        {
            fontEx.setTextCase(IFont.TextCase.UPPER);
            fontStyle -= 4;
        }

        if (fontStyle >= 2)
        {
            fontEx.setTextEffect(IFont.TextEffect.HALO);
            fontStyle -= 2;
        }

        if (fontStyle >= 1)
        {
            fontEx.setTextEffect(IFont.TextEffect.BOX);
            // no change to style byte because 1 is last bit
        }

        // set effect paint
        fontEx.setEffectPaint(background);

        // set foreground paint
        fontEx.setPaint(foreground);
    }

    /**
     * Result of one read call. Filtered-out records keep their integer bounds with null geometry
     * and style; deleted or unknown records have null bounds and isDeleted true; TYPE_NULL records
     * have everything null without the deleted flag.
     */
    public static class MapGeometry
    {
        private final IFeatureGeometry m_geometry;
        private final IStyle m_style;
        private final long m_recordIndex;
        private final IntRect m_bounds;
        private final boolean m_isDeleted;

        /**
         * Shorthand used by the readers for every record that is not deleted.
         */
        private MapGeometry(final IFeatureGeometry geometry, final IStyle style, final long recordIndex,
                            final IntRect bounds)
        {
            this(geometry, style, recordIndex, bounds, false);
        }

        /**
         * The five-argument form is the one read uses with isDeleted true for skipped records.
         */
        public MapGeometry(final IFeatureGeometry geometry, final IStyle style, final long recordIndex,
                           final IntRect bounds, final boolean isDeleted)
        {
            m_geometry = geometry;
            m_style = style;
            m_recordIndex = recordIndex;
            // Bounds stay in the file's integer space, unlike the geometry, which is in user
            // space.
            m_bounds = bounds;
            m_isDeleted = isDeleted;
        }

        public IFeatureGeometry getGeometry()
        {
            return m_geometry;
        }

        public IStyle getStyle()
        {
            return m_style;
        }

        public long getRecordIndex()
        {
            return m_recordIndex;
        }

        public IntRect getBounds()
        {
            return m_bounds;
        }

        public boolean isDeleted()
        {
            return m_isDeleted;
        }
    }

    /**
     * Scratch holder for one text record, filled by setTextJustificationDetails and readAnyText;
     * the callout starts as NONE because setTextJustificationDetails assigns it only when a
     * callout constant matches.
     */
    private static class TextProperties
    {
        private ILegacyText.TextCalloutType m_calloutType = ILegacyText.TextCalloutType.NONE;
        private double m_lineSpacing;
        private String m_text;
        private Justification m_justification;
    }
}
