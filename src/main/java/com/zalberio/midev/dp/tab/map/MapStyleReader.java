package com.zalberio.midev.dp.tab.map;

import com.zalberio.midev.dp.tab.map.geom.SymbolType;
import com.zalberio.midev.dp.tab.map.styles.AreaTABStyle;
import com.zalberio.midev.dp.tab.map.styles.Brush;
import com.zalberio.midev.dp.tab.map.styles.EFFSymbol;
import com.zalberio.midev.dp.tab.map.styles.Font;
import com.zalberio.midev.dp.tab.map.styles.FontPen;
import com.zalberio.midev.dp.tab.map.styles.Pen;
import com.zalberio.midev.dp.tab.map.styles.PointTABStyle;
import com.zalberio.midev.dp.tab.map.styles.StyleFactory;
import com.zalberio.midev.dp.tab.map.styles.Symbol;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IPointStyle;

import java.awt.Color;
import java.io.DataInput;
import java.io.IOException;
import java.util.List;

/**
 * Provides methods for the creation of the elements of a style, ie pen, font,
 * symbol etc.
 */
public final class MapStyleReader
{
    /** Private constructor. */
    private MapStyleReader()
    {
        // Do nothing.
    }

    /**
     * Creates a pen style from a input stream.
     *
     * @param in input stream. Cannot be <tt>null</tt>.
     * @return a pen style.
     * @throws IOException is an error occurs.
     */
    public static Pen readPen(final MapFileBlock in)
    throws IOException
    {
        // The use count comes first in the record and must be read before the pen fields.
        final long count = in.readUseCount();
        Pen pen = readPenInformation(in);
        pen.setUseCount(count);
        return pen;
    }

    /**
     * Extracts the pen information from a block.
     * @param in the block to read the pen information from.
     * @return the pen
     * @throws IOException if an error occurs.
     */
    private static Pen readPenInformation(final MapFileBlock in)
    throws IOException
    {
        int width = in.readUnsignedByte();

        int pattern = in.readUnsignedByte();

        // The byte order is width, pattern, low width byte, then red, green and blue.
        int widthLow = in.readUnsignedByte();

        final int red = in.readUnsignedByte();
        final int green = in.readUnsignedByte();
        int blue = in.readUnsignedByte();

        final Color color = new Color(red, green, blue);

        // A zero low byte with a width of seven or less means the width is in pixels.
        if ((widthLow == 0) && (width <= 7))
        {
            // Width given in pixels.
            if ((width == 0) && (pattern != Pen.PATTERN_HOLLOW))
            {
                // Force width = 1 for any other patterns ..
                width = 1;
                // A zero pixel width with any pattern other than 1 is forced to width 1 with
                // pattern 2.
                pattern = Pen.PATTERN_SOLID;
            }

            return new Pen(width, pattern, color);
        }

        // Width given in tenths of a point.
        short w = (short) (widthLow & 0xff);
        // A width of 8 or more marks a high byte with 8 added; e.g. width 9 and low byte 44 give
        // (1 << 8) + 44 = 300, a 30.0 point pen.
        if ((width >= 8))
        {
            width -= 8;
            w = (short) (((widthLow & 0xff) << 0) + ((width & 0xff) << 8));
        }

        // The value is in tenths of a point, so it is divided by 10.
        return new Pen(w / 10.0f, pattern, color);
    }

    /**
     * Creates a brush style from a data input.
     *
     * @param in input.
     * @return a brush style.
     * @throws IOException if an error occurs.
     */
    public static Brush readBrush(final DataInput in)
    throws IOException
    {
        // Unlike the other readers, the use count here is read as a plain int from a DataInput.
        final int count = in.readInt();

        Brush brush = readBrushInformation(in);
        brush.setUseCount(count);

        return brush;
    }

    /**
     * Reads the brush information from the block.
     * @param in the block
     * @return the brush
     * @throws IOException if an error occurs.
     */
    private static Brush readBrushInformation(final DataInput in)
    throws IOException
    {
        // The byte order is pattern, transparency flag, foreground RGB, then background RGB;
        // readArea relies on this layout directly after its use count.
        final short pattern = (short) in.readUnsignedByte();

        final boolean bTransparentBackground = in.readBoolean();

        final Color foreground =
            new Color(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());

        final Color background =
            new Color(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());

        return new Brush(
            foreground,
            background,
            bTransparentBackground,
            pattern);
    }

    /**
     * Creates a font style from a data input.
     *
     * @param in input.
     * @return a font style.
     * @throws IOException if an error occurs.
     */
    public static Font readFont(final MapFileBlock in)
    throws IOException
    {
        final long count = in.readUseCount();

        final String fontName = in.readFontName();

        final Font font = new Font(fontName);
        font.setUseCount(count);

        return font;
    }

    /**
     * Creates a font pen style.
     *
     * @param in input.
     * @return a font pen.
     * @throws IOException if an error occurs.
     */
    public static FontPen readFontPen(final DataInput in)
    throws IOException
    {
        final char character = (char) in.readUnsignedByte();

        final int pointSize = in.readUnsignedByte();

        final short style1 = (short) in.readUnsignedByte();
        final short style2 = (short) in.readUnsignedByte();

        final Color foreground =
            new Color(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());

        final Color background =
            new Color(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());

        // The angle is stored in tenths of a degree, so 900 gives 90.0.
        final float angle = in.readShort() / 10.0f;

        return new FontPen(character, pointSize, style1, style2, foreground, background, angle);
    }

    /**
     * Creates a symbol style from a input stream.
     *
     * @param in input stream
     * @return a symbol style.
     * @throws IOException is an error occurs.
     */
    public static Symbol readSymbol(final MapFileBlock in)
    throws IOException
    {
        final long count = in.readUseCount();

        // The character and point size are each stored as two bytes, and one byte is skipped
        // before the colour.
        final char character = (char) in.readShort();
        final int pointSize = in.readShort();

        in.skipBytes(1);
        final Color color =
            new Color(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());

        final Symbol symbol = new Symbol(character, pointSize, color);
        symbol.setUseCount(count);

        return symbol;
    }

    /**
     * Creates a point style from a input stream.
     *
     * @param in input stream. Cannot be <tt>null</tt>.
     * @param fontTable the font table to use.
     * @param symbolTable the symbol table to use.
     * @return a point style.
     * @throws IOException is an error occurs.
     */
    public static PointTABStyle readPoint(
        final MapFileBlock in,
        final List<Font> fontTable,
        final List<Symbol> symbolTable)
    throws IOException
    {
        final long count = in.readUseCount();

        final int fontIdx = in.readInt();
        // The font and symbol indexes are read before the symbol type, and both lookups are made
        // for every symbol type, so an out of range index throws even when that entry goes unused.
        final Font font = fontTable.get(fontIdx);

        final int symbolIdx = in.readInt();
        final Symbol symbol = symbolTable.get(symbolIdx);

        final SymbolType symbolType = SymbolType.parse(in.readUnsignedByte());

        final IPointStyle style;

        switch (symbolType)
        {
        case VECTOR:
            // Skipped bytes pad each branch to the same record length, so the final byte sits at
            // the same position in every case.
            in.skipBytes(14);
            style = StyleFactory.createPointStyle(symbol);
            break;

        case FONT:
            final FontPen fontPen = readFontPen(in);
            // The font pen takes 14 bytes, and these 2 bytes bring the branch to the same 16 bytes
            // as the vector case.
            in.skipBytes(2);
            style = StyleFactory.createPointStyle(font, fontPen);
            break;

        case EFF:
            // 12 bytes skipped plus two single bytes read also give 14 bytes.
            in.skipBytes(12);
            in.readUnsignedByte(); // unknown

            final int externalFileStyle = in.readUnsignedByte();

            final EFFSymbol bitmapSymbol = new EFFSymbol(
                font.getName(),
                symbol.getColor(),
                symbol.getPointSize(),
                externalFileStyle);

            style = StyleFactory.createPointStyle(bitmapSymbol, externalFileStyle);
            break;

        default:
            throw new IllegalStateException("Unexpected symbol type: " + symbolType);
        }

        // A trailing byte closes every point record whatever its symbol type.
        in.skipBytes(1);

        return new PointTABStyle(style, count);
    }

    /**
     * Creates an area style from a input stream.
     *
     * @param in input stream. Cannot be <tt>null</tt>.
     * @return an area style.
     * @throws IOException is an error occurs.
     */
    public static AreaTABStyle readArea(final MapFileBlock in)
    throws IOException
    {
        final long count = in.readUseCount();

        // The brush is read before the pen, matching the order of fields on disk.
        final Brush brush = readBrushInformation(in);

        final Pen pen = readPenInformation(in);

        final IAreaStyle areaStyle = StyleFactory.createAreaStyle(pen, brush);

        return new AreaTABStyle(areaStyle, count);
    }
}
