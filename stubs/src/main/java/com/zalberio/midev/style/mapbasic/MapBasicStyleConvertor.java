// Stand-in for the absent framework: decodes the numeric codes of symbol style clauses.
package com.zalberio.midev.style.mapbasic;

import java.awt.Color;

import com.zalberio.midev.style.ColorAdjustmentSet;

/**
 * Decoders of numeric style codes.
 */
public class MapBasicStyleConvertor {

    private MapBasicStyleConvertor() {
    }

    /**
     * Decodes the custom-style bits of an image symbol:
     * <ul>
     * <li>0x1 show background: white pixels stay opaque (otherwise they are transparent);</li>
     * <li>0x2 apply colour: the non-white pixels are drawn in the symbol's colour;</li>
     * <li>0x4 actual size: the image is drawn at its own size, not the symbol's point size.</li>
     * </ul>
     */
    public static class BitmapSymbolStyleConverter {

        private static final int SHOW_BACKGROUND = 0x1;
        private static final int APPLY_COLOR = 0x2;
        private static final int NATIVE_SIZE = 0x4;

        private BitmapSymbolStyleConverter() {
        }

        /**
         * Returns the colour changes the style asks for: white made transparent unless the
         * background is shown, and the given colour applied when asked; null when neither.
         */
        public static ColorAdjustmentSet getColorAdjustmentSet(int style, Color color) {
            Color transparentColor = (style & SHOW_BACKGROUND) == 0 ? Color.WHITE : null;
            Color replacementColor = (style & APPLY_COLOR) != 0 ? color : null;
            if (transparentColor == null && replacementColor == null) {
                return null;
            }
            return new ColorAdjustmentSet(transparentColor, replacementColor);
        }

        /** Whether the style asks for the image to be drawn at its own size. */
        public static boolean useNativeSize(int style) {
            return (style & NATIVE_SIZE) != 0;
        }
    }
}
