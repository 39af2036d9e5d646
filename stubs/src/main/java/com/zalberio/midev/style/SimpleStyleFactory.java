// Stand-in for the absent framework: builds pens, brushes and point symbols from their stored values.
package com.zalberio.midev.style;

import java.awt.Color;
import java.net.URI;
import java.util.Objects;

import com.zalberio.midev.unit.PaperLength;

/**
 * Factory of the simple style parts: line styles (pens), interiors (brushes) and symbols. The
 * results are values with equals and hashCode.
 */
public class SimpleStyleFactory {

    private SimpleStyleFactory() {
    }

    /**
     * A line style.
     *
     * @param pattern the pen pattern number (1 none, 2 solid, others dashed)
     * @param width the width in pixels or points
     * @param color the line colour
     */
    public static ILineStyle createPen(int pattern, PaperLength width, Color color) {
        return new LineStyle(pattern, width, color);
    }

    /**
     * An area fill.
     *
     * @param pattern the brush pattern number (1 none, 2 solid, others hatched)
     * @param foreground the pattern colour
     * @param background the colour behind the pattern
     * @param transparentBackground whether the background is left transparent
     */
    public static IInterior createBrush(int pattern, Color foreground, Color background,
                                        boolean transparentBackground) {
        return new Interior(pattern, foreground, background, transparentBackground);
    }

    /**
     * A symbol drawn as a character of a font.
     *
     * @param code the character code in the font
     * @param font the font (family, size, colour, effects)
     * @param angle the rotation in degrees
     */
    public static IFontSymbol createSymbol(int code, IFont font, float angle) {
        return new FontSymbol(code, font, angle);
    }

    /**
     * A symbol drawn as a character of the font of the older symbol set, which names no family.
     *
     * @param character the character code
     * @param pointSize the size in points
     * @param color the symbol colour
     */
    public static IFontSymbol createSymbol(char character, int pointSize, Color color) {
        FontImpl font = new FontImpl();
        font.setSize(pointSize);
        font.setPaint(color);
        return new FontSymbol(character, font, 0f);
    }

    /**
     * A symbol drawn from an image at the image's own size.
     *
     * @param uri where the image is
     * @param length {@link IBitmapSymbol.Length#NATIVE}
     * @param colorAdjustments colour changes to the image, or null
     */
    public static IBitmapSymbol createSymbol(URI uri, IBitmapSymbol.Length length, ColorAdjustmentSet colorAdjustments) {
        return new BitmapSymbol(uri, length, 0, colorAdjustments);
    }

    /**
     * A symbol drawn from an image at the given size.
     *
     * @param uri where the image is
     * @param pointSize the size in points
     * @param colorAdjustments colour changes to the image, or null
     */
    public static IBitmapSymbol createSymbol(URI uri, int pointSize, ColorAdjustmentSet colorAdjustments) {
        return new BitmapSymbol(uri, null, pointSize, colorAdjustments);
    }

    private static final class LineStyle implements ILineStyle {
        private final int m_pattern;
        private final PaperLength m_width;
        private final Color m_color;

        LineStyle(int pattern, PaperLength width, Color color) {
            m_pattern = pattern;
            m_width = width;
            m_color = color;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof LineStyle)) {
                return false;
            }
            LineStyle other = (LineStyle) obj;
            return m_pattern == other.m_pattern && Objects.equals(m_width, other.m_width)
                    && Objects.equals(m_color, other.m_color);
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_pattern, m_width, m_color);
        }

        @Override
        public String toString() {
            return "LineStyle[pattern=" + m_pattern + ", width=" + m_width + ", color=" + m_color + "]";
        }
    }

    private static final class Interior implements IInterior {
        private final int m_pattern;
        private final Color m_foreground;
        private final Color m_background;
        private final boolean m_transparentBackground;

        Interior(int pattern, Color foreground, Color background, boolean transparentBackground) {
            m_pattern = pattern;
            m_foreground = foreground;
            m_background = background;
            m_transparentBackground = transparentBackground;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Interior)) {
                return false;
            }
            Interior other = (Interior) obj;
            return m_pattern == other.m_pattern && m_transparentBackground == other.m_transparentBackground
                    && Objects.equals(m_foreground, other.m_foreground)
                    && Objects.equals(m_background, other.m_background);
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_pattern, m_foreground, m_background, m_transparentBackground);
        }

        @Override
        public String toString() {
            return "Interior[pattern=" + m_pattern + ", foreground=" + m_foreground + ", background="
                    + m_background + ", transparentBackground=" + m_transparentBackground + "]";
        }
    }

    private static final class FontSymbol implements IFontSymbol {
        private final int m_code;
        private final IFont m_font;
        private final float m_angle;

        FontSymbol(int code, IFont font, float angle) {
            m_code = code;
            m_font = font;
            m_angle = angle;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof FontSymbol)) {
                return false;
            }
            FontSymbol other = (FontSymbol) obj;
            return m_code == other.m_code && Float.compare(m_angle, other.m_angle) == 0
                    && Objects.equals(m_font, other.m_font);
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_code, m_font, m_angle);
        }

        @Override
        public String toString() {
            return "FontSymbol[code=" + m_code + ", angle=" + m_angle + ", font=" + m_font + "]";
        }
    }

    private static final class BitmapSymbol implements IBitmapSymbol {
        private final URI m_uri;
        /** NATIVE, or null when the point size applies. */
        private final IBitmapSymbol.Length m_length;
        private final int m_pointSize;
        private final ColorAdjustmentSet m_colorAdjustments;

        BitmapSymbol(URI uri, IBitmapSymbol.Length length, int pointSize, ColorAdjustmentSet colorAdjustments) {
            m_uri = uri;
            m_length = length;
            m_pointSize = pointSize;
            m_colorAdjustments = colorAdjustments;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof BitmapSymbol)) {
                return false;
            }
            BitmapSymbol other = (BitmapSymbol) obj;
            return m_pointSize == other.m_pointSize && m_length == other.m_length
                    && Objects.equals(m_uri, other.m_uri)
                    && Objects.equals(m_colorAdjustments, other.m_colorAdjustments);
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_uri, m_length, m_pointSize, m_colorAdjustments);
        }

        @Override
        public String toString() {
            String size = m_length != null ? m_length.name() : m_pointSize + "pt";
            return "BitmapSymbol[uri=" + m_uri + ", size=" + size + ", colorAdjustments=" + m_colorAdjustments + "]";
        }
    }
}
