package com.zalberio.midev.dp.tab.map.styles;

import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.ColorAdjustmentSet;
import com.zalberio.midev.style.FontImpl;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IBitmapSymbol;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.PointStyle;
import com.zalberio.midev.style.SimpleStyleFactory;
import com.zalberio.midev.style.mapbasic.MapBasicStyleConvertor;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Color;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * A factory class responsible for creating the MapInfo Style library
 * styles from the styles used internally in reading the tab files.
 * <p>
 * In the tab files, lines/brushes/points are stored using
 * different fields, and these fields are logically grouped together
 * to create them.  In the MapInfo Style library all the information
 * for the style is on a single object.  This factory takes the separate
 * fields and produces the correct MapInfo Style object used for rendering.
 *
 */
public final class StyleFactory
{
    /**
     * URI scheme for external symbol files, with the file name as the scheme-specific part.
     */
    private static final String URI_CUSTOM_SYMBOL_PREFIX = "custsymb";

    private StyleFactory() {}

    public static IPointStyle createPointStyle(Symbol symbol)
    {
        return new PointStyle((new ISymbol[] { createFontSymbol(symbol) }));
    }

    /**
     * Creates a MapInfo style point style from the point data stored
     * in the tab file.
     *
     * @param font presumed to be one of a set of known fonts
     * @param fontPen contains font glyph and styles
     * @return IPointStyle the MapInfo Style style for the point
     */
    public static IPointStyle createPointStyle(Font font, FontPen fontPen)
    {
        // The family is set after createFont, because createFont builds its font from the pen
        // alone.
        IFont newFont = createFont(fontPen);
        newFont.setFamily(font.getName());
        IFontSymbol fontSymbol = SimpleStyleFactory.createSymbol((int) fontPen.getChar(), newFont, fontPen.getAngle());
        PointStyle pointStyle = new PointStyle((new ISymbol[] { fontSymbol }));
        if (fontPen.getBox())
        {
            //TODO Add a Box?
        }
        return pointStyle;
    }

    public static IPointStyle createPointStyle(EFFSymbol effSymbol, int externalFileStyle)
    {
        URI uri;
        try {
            // The three-argument constructor quotes illegal characters in the file name, so a
            // syntax error here is unexpected and is rethrown unchecked.
            uri  = new URI(URI_CUSTOM_SYMBOL_PREFIX, effSymbol.getFileName(), null);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }

        // The external file style value decides both the colour adjustment and whether the
        // symbol's point size is ignored.
        ColorAdjustmentSet colorAdjustmentSet = MapBasicStyleConvertor.BitmapSymbolStyleConverter.getColorAdjustmentSet(externalFileStyle, effSymbol.getColor());

        IBitmapSymbol bitmapSymbol = null;
        if (MapBasicStyleConvertor.BitmapSymbolStyleConverter.useNativeSize(externalFileStyle))
        {
            bitmapSymbol = SimpleStyleFactory.createSymbol(uri, IBitmapSymbol.Length.NATIVE, colorAdjustmentSet);
        }
        else
        {
            bitmapSymbol = SimpleStyleFactory.createSymbol(uri, effSymbol.getPointSize(), colorAdjustmentSet);
        }

        return new PointStyle((new ISymbol[] { bitmapSymbol }));
    }

    /**
     * Creates a MapInfo Style style from the pen data stored
     * in the tab file.
     *
     * @param pen contains the pen information stored in the tab file
     * @return ILineStyle the MapInfo Style style
     */
    public static ILineStyle createLineStyle(Pen pen)
    {
        ArgumentValidator.assertNotNullReference("pen", pen);
        float width = pen.getWidth();
        PaperLength length;
        if (pen.isPixel())
        {
            length = new PaperLength(width, PaperUnit.PIXEL);
        }
        else
        {
            length = new PaperLength(width, PaperUnit.POINT);
        }
        // The raw pattern is passed on unmasked, with the length unit chosen from the pixel flag.
        return SimpleStyleFactory.createPen(pen.getPattern(), length, pen.getColor());
    }


    /**
     * Creates a MapInfo Style style from the pen and brush data stored
     * in the tab file.
     *
     * @param pen contains the pen information stored in the tab file
     * @param brush contains the brush information stored in the tab file
     * @return IAreaStyle the MapInfo Style style
     */
    public static IAreaStyle createAreaStyle(Pen pen, Brush brush)
    {
        ArgumentValidator.assertNotNullReference("pen", pen);
        ArgumentValidator.assertNotNullReference("brush", brush);
        ILineStyle border = createLineStyle(pen);
        IInterior interior = createInterior(brush);
        return new AreaStyle(border, interior);
    }

    private static IFontSymbol createFontSymbol(Symbol symbol)
    {
        ArgumentValidator.assertNotNullReference("symbol", symbol);
        return SimpleStyleFactory.createSymbol(symbol.getChar(), symbol.getPointSize(), symbol.getColor());
    }

    private static IInterior createInterior(Brush brush)
    {
        ArgumentValidator.assertNotNullReference("brush", brush);
        return SimpleStyleFactory.createBrush(brush.getPattern(), brush.getForegroundColor(), brush.getBackgroundColor(), brush.isTransparentBackground());
    }

    private static IFont createFont(FontPen fontPen)
    {
        ArgumentValidator.assertNotNullReference("fontPen", fontPen);
        FontImpl font = new FontImpl();
        font.setSize(fontPen.getPointSize());
        font.setPaint(fontPen.getForegroundColor());
        font.setOpacity(1);
        if (fontPen.isBold())
        {
            font.setFontWeight(IFont.FontWeight.BOLD);
        }
        if (fontPen.getItalics())
        {
            font.setFontFaceStyle(IFont.FontFaceStyle.ITALIC);
        }
        if (fontPen.getUnderline())
        {
            font.setTextDecoration(IFont.TextDecoration.UNDERLINE);
        }
        // Border and halo share one effect slot; when both flags are set, the white halo
        // overwrites the black border.
        if (fontPen.getBorder()) // border is drawn as a black halo
        {
            font.setEffectPaint(Color.BLACK);
            font.setEffectOpacity(1);
            font.setTextEffect(IFont.TextEffect.HALO);
        }
        // Drop shadow is set on every call, so the field is always set, false or true.
        font.setShadow(fontPen.hasDropShadow());
        if (fontPen.hasHalo())
        {
            font.setEffectPaint(Color.WHITE);
            font.setEffectOpacity(1);
            font.setTextEffect(IFont.TextEffect.HALO);
        }
        if (fontPen.isAllCaps())
        {
            font.setTextCase(IFont.TextCase.UPPER);
        }
        if (fontPen.isDoubleSpace())
        {
            font.setExpanded(Boolean.TRUE);
        }
        // Box is applied last, so it takes over the text effect from border or halo and paints in
        // the background colour, which may be null.
        if (fontPen.getBox())
        {
            font.setTextEffect(IFont.TextEffect.BOX);
            font.setEffectOpacity(1);
            font.setEffectPaint(fontPen.getBackgroundColor());
        }
        return font;
    }

    /**
     * No size or colour is set here, so only the family and glyph come from the inputs.
     */
    public static IPointStyle createPointStyle(Font font, Symbol symbol)
    {
        IFont ifont = new FontImpl();
        ifont.setFamily(font.getName());
        IFontSymbol fontSymbol = SimpleStyleFactory.createSymbol((int) symbol.getChar(), ifont, symbol.getAngle());
        return new PointStyle((new ISymbol[] { fontSymbol }));
    }
}
